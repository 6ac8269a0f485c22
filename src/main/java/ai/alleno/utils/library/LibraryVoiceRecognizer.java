/*
 * Wraps the platform SpeechRecognizer for free-form English speech. setUp creates a recognizer,
 * registers this object as its listener and starts listening. onResults joins every recognition
 * candidate with spaces and passes the text to the bound listener, while onError maps error codes
 * to toasts. setUpIntent builds an almost identical intent for callers that launch the recognizer
 * activity themselves, and isAvailable reports whether any activity handles that intent.
 */
package ai.alleno.utils.library;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.utils.utility.L;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class LibraryVoiceRecognizer implements RecognitionListener {
    /**
     * Null until setUp runs and again after destroy.
     */
    private SpeechRecognizer recognizer;
    private Context context;
    /**
     * Must be bound before results arrive, since onResults calls it without a null check.
     */
    private InterfaceParentHelpers.InterfaceSpeech speechListener;

    public LibraryVoiceRecognizer(Context context) {
        this.context = context;
    }

    public void bindListener(InterfaceParentHelpers.InterfaceSpeech listener) {
        this.speechListener = listener;
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int errorCode) {
        // Network and speech timeouts show the same message; any other code, such as no match,
        // goes to the default L.toastSom call.
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                L.toast(context, R.string.connection_time_out);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                L.toast(context, R.string.connection_network_failure);
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                L.toast(context, R.string.string_error_audio_error);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                L.toast(context, R.string.string_error_audio_client);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                L.toast(context, R.string.connection_time_out);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                L.toast(context, R.string.string_error_audio_busy);
                break;
            default:
                L.toastSom(context);
        }
    }

    /**
     * Requires setUp to have run, because recognizer is used without a null check.
     */
    public void cancel() {
        recognizer.stopListening();
        recognizer.cancel();

    }

    /**
     * Clears the reference, so a second call does nothing.
     */
    public void destroy() {
        if(recognizer != null) {
            cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * Checks for activities handling the recognize intent, not for the recognition service setUp
     * binds to; true when at least one is found.
     */
    public boolean isAvailable() {
        List<ResolveInfo> recognition = context.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return !recognition.isEmpty();

    }

    @Override
    public void onResults(Bundle bundle) {
        if (bundle != null) {
            // This key is the value of SpeechRecognizer.RESULTS_RECOGNITION; candidates ["hello
            // world", "hello word"] become "hello world hello word " with a trailing space.
            ArrayList<String> textList = bundle.getStringArrayList("results_recognition");
            if (textList != null) {
                if (!textList.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (String speechText : textList)
                        builder.append(speechText).append(" ");
                    speechListener.speechResultData(builder);
                }
            }
        }
    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    /**
     * Returns this so creation and start can be chained; listening begins at once.
     */
    public LibraryVoiceRecognizer setUp() {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Recognizer");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        recognizer.startListening(intent);
        return this;
    }

    /**
     * Same extras as setUp plus a limit of one result; the intent is only built, not started.
     */
    public Intent setUpIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Recognizer");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return intent;
    }
}
