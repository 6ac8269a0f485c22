/*
 * Builds collapsed and expanded spannable versions of long text for ModelAdvise items, each with a
 * clickable see-more or see-less label that swaps the text in a TextView. bindSpanTextMoreThings
 * cuts the text, and appendToggleSpan adds the label and stores the builder on the model. The
 * label's click handler flips the model's expanded flag and uses it to pick which stored version
 * to show. get() creates one shared instance lazily on first use.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.models.ModelAdvise;
import ai.alleno.utils.myapplication.MyApplication;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class GetFormatMessage {

    private static GetFormatMessage instance = null;

    public static GetFormatMessage get()
    {
        if (GetFormatMessage.instance == null)
        {
            GetFormatMessage.instance = new GetFormatMessage();
        }
        return GetFormatMessage.instance;
    }

    //------------------------------ Bind Span Text for  More and Less  ------------------------------//
    @SuppressLint("NewApi")
    public void bindSpanTextMoreThings(String text, Object model, TextView textView)
    {
        // Null or empty text stores nothing on the model. The method never sets the TextView text
        // itself.
        if (text != null && !text.isEmpty()){

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // if text is large
            if (text.length() > 200)
            {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                String rawText = text.substring(0, 200);
                ssb.append(rawText);

                appendToggleSpan(MyApplication.getAppContext().getString(R.string.string_label_see_more), 1, ssb, model, textView);

                spannableStringBuilder.append(text);

                appendToggleSpan(MyApplication.getAppContext().getString(R.string.string_label_see_less), 2, spannableStringBuilder, model, textView);
            }
            else
            {

                // Short text gets only the collapsed version, with no label and no expanded
                // version.
                ssb.append(text);
                if (model instanceof ModelAdvise){
                    ((ModelAdvise)model).setSeeMoreSpanText(ssb);
                }
            }
        }

    }


    private void appendToggleSpan(String title, int for_See_More_function, SpannableStringBuilder ssb, Object model, final TextView textView) {

        if (for_See_More_function == 2) {
            ssb.append("\n");
            if (model instanceof ModelAdvise){
                ((ModelAdvise) model).setSpanText(ssb);
            }

        } else {
            ssb.append("...");
            if (model instanceof ModelAdvise) {
                ((ModelAdvise) model).setSeeMoreSpanText(ssb);
            }
        }

        // The model holds this same builder object, so the label and span added from here on also
        // appear in its stored copy.
        ssb.append(title);

        // The span covers only the last title.length() characters, the label itself. A click flips
        // isLastMessageExplored and shows the full text when it becomes true, and the cut text
        // otherwise.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (model instanceof ModelAdvise) {
                    boolean expand = ((ModelAdvise) model).isLastMessageExplored();
                    ((ModelAdvise) model).setLastMessageExplored(!expand);
                    textView.setText(((ModelAdvise) model).isLastMessageExplored() ? ((ModelAdvise)model).getSpanText() : ((ModelAdvise)model).getSeeMoreSpanText(), TextView.BufferType.SPANNABLE);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.colorPrimaryDark));
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }, (ssb.length() - title.length()), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
