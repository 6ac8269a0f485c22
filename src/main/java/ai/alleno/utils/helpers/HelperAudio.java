/*
 * Plays one audio file through MediaPlayer, or records the microphone to one file through
 * MediaRecorder, and pauses and resumes around audio focus. For playback, call setAudioFileName
 * and then setForPlayAudio. For recording, call setForRecording and then startRecording. Both
 * setups fetch the AudioManager that every later focus call needs. Focus is asked with an
 * AudioFocusRequest on API 26 and above, and with the listener form in requestFocusAndStart and
 * startRecording. onAudioFocusChange sends losses to pauseCurrent and gains to resumeCurrent. The
 * playing flag is shared by player and recorder and means the active one is running.
 */
package ai.alleno.utils.helpers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.io.File;

public class HelperAudio
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {
    /**
     * Created on the constructing thread, so focus changes from the API 26 request arrive on that
     * thread's looper.
     */
    private Handler handler;
    private Activity activity;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private String audioFileName;
    private AudioFocusRequest focusRequest;
    private AudioManager audioManager;
    /**
     * Stays 0 below API 26, where it is never assigned; 0 equals AUDIOFOCUS_REQUEST_FAILED.
     */
    private int focusResult;
    private boolean playing;
    private boolean recording;
    private boolean hasFocusRequest;
    /**
     * Guards focusDelayed, which records a delayed focus grant until a gain or loss arrives.
     */
    private final Object lock = new Object();
    private boolean focusDelayed = false;
    private AudioAttributes audioAttributes;

    public HelperAudio(final Activity activity) {
        this.activity = activity;
        handler = new Handler();
    }

    //------------------------------ Pause Current Player or Recorder  ------------------------------//
    private void pauseCurrent() {
        // Acts only when a player exists and something is active. With recording set, it discards
        // the recorder instead of pausing the player.
        if (mediaPlayer != null && playing) {
            if (recording) {
                pauseRecorder();
            } else {
                pausePlayer();
            }

        }
    }

    //------------------------------ Resume Current PLayer or Recorder  ------------------------------//
    private void resumeCurrent() {
        // Acts only when a player exists and nothing is active.
        if (mediaPlayer != null && !playing) {
            if (recording) {
                startRecorder();
            } else {
                startPlayer();
            }
        }
    }

    //------------------------------ Start Player  ------------------------------//
    private void startPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
        } else {
            playSong();
        }
    }

    //------------------------------ Start  RECORDER  ------------------------------//
    private void startRecorder() {
        try {
            // playing is set first so the catch can clear it if any setup step throws.
            playing = true;
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, output file, encoder, then
            // prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(audioFileName);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            playing = false;
            if (mediaRecorder != null) {
                // A failed recorder is released and dropped, so the next start builds a fresh one.
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    private void requestFocusAndStart() {
        // Uses the listener form of the focus request, which pausePlayer later abandons. Nothing
        // starts unless focus is granted right away.
        int request = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startPlayer();
        }
    }

    private void requestFocus() {
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new
                    AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.O) {
            hasFocusRequest = true;
            // Accepting delayed gain lets the system answer AUDIOFOCUS_REQUEST_DELAYED. The later
            // AUDIOFOCUS_GAIN then arrives through onAudioFocusChange on handler.
            focusRequest = new
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this, handler)
                    .build();
            focusResult = audioManager.requestAudioFocus(focusRequest);
        }
        synchronized (lock) {
            if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                //nothing to play
            } else if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                resumeCurrent();
            } else if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                focusDelayed = true;
            }
        }
    }

    //------------------------------ Is Media Playing  ------------------------------//
    public boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    //------------------------------ On Audio Focus Change  ------------------------------//
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case (AudioManager.AUDIOFOCUS_GAIN):
                // Both branches resume; the focus-request branch also clears any delayed flag.
                if (hasFocusRequest) {
                    if (focusDelayed) {
                        synchronized (lock) {
                            focusDelayed = false;
                        }
                    }
                    resumeCurrent();
                } else {
                    resumeCurrent();
                }
                break;
            // Permanent and transient losses both clear the delayed flag and pause the active
            // player or recorder.
            case (AudioManager.AUDIOFOCUS_LOSS):
                if (hasFocusRequest) {
                    synchronized (lock) {
                        focusDelayed = false;
                    }
                    pauseCurrent();
                } else {
                    pauseCurrent();
                }
                break;
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                if (hasFocusRequest) {
                    synchronized (lock) {
                        focusDelayed = false;
                    }
                    pauseCurrent();
                } else {
                    pauseCurrent();
                }
                break;
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                // A duck request while something is active restarts the recorder, or asks for
                // focus and starts the player through playPaused.
                if (hasFocusRequest) {
                    if (focusDelayed) {
                        synchronized (lock) {
                            focusDelayed = false;
                        }
                    }
                    if (mediaPlayer != null && playing) {
                        if (recording) {
                            startRecorder();
                        } else {
                            playPaused();
                        }
                    }
                } else {
                    if (mediaPlayer != null && playing) {
                        if (recording) {
                            startRecorder();
                        } else {
                            playPaused();
                        }
                    }
                }
                break;
        }
    }

    //------------------------------ On Completion Listener  ------------------------------//
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end pauses rather than stops, so the prepared player can be started again
        // from the top. Focus is released too.
        pausePlayer();
    }

    //------------------------------ Pause player  ------------------------------//
    public void pausePlayer() {
        // A player only exists after setForPlayAudio, which also sets the audioManager used here.
        if (mediaPlayer != null) {
            audioManager.abandonAudioFocus(this);
            mediaPlayer.pause();
            playing = false;
        }
    }

    //------------------------------ Pause recorder  ------------------------------//
    public void pauseRecorder() {
        if (mediaRecorder != null) {
            // Releases rather than stops the recorder. A later startRecorder makes a new one that
            // writes to audioFileName again.
            playing = false;
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    //------------------------------ Play Paused  ------------------------------//
    public void playPaused() {
        requestFocusAndStart();
    }

    //------------------------------ Play Song  ------------------------------//
    public void playSong() {
        try {
            File file = new File(audioFileName);
            // A missing file, or an error in reset, setDataSource or prepare, leaves playback
            // unstarted with no signal to the caller.
            if (file.exists()){
                Uri currentTrackUri = Uri.parse(file.getAbsolutePath());
                mediaPlayer.reset();
                mediaPlayer.setDataSource(activity, currentTrackUri);
                mediaPlayer.prepare();
                requestFocusAndStart();
            }
        } catch (Exception e) {
        }
    }

    //------------------------------ Set Audio File Name  ------------------------------//
    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    //------------------------------ Set  this for playing Audio  ------------------------------//
    public void setForPlayAudio() {
        // The player must exist and audioManager must be set before requestFocus, which relies on
        // both.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        requestFocus();
    }

    //------------------------------ Set For Recording  ------------------------------//
    public void setForRecording() {
        // No method here resets recording, so this instance stays in recording mode.
        recording = true;
        audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        requestFocus();
    }

    //--------------------------- Start Recording ------------------------------//
    public void startRecording(String audioFileName) {
        this.audioFileName = audioFileName;
        // Must follow setForRecording, which fetches the audioManager used here.
        int request = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startRecorder();
        }
    }

    //------------------------------ Stop Everything  ------------------------------//
    public void stopEverthing()
    {
        // Stops and releases any active recorder. Stops the player while it is playing and
        // releases it in every case. The player and audio manager are then dropped, so
        // setForPlayAudio must run again before reuse.
        if (mediaRecorder != null)
        {
            try {
                // MediaRecorder.stop throws a RuntimeException when stopped right after start with
                // no data. Catching it lets release still run.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
            playing = false;
        }
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                pausePlayer();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;

            // audioManager is dropped only when a player existed; after a recording-only session
            // it is kept.
            audioManager = null;
        }
    }
}
