/*
 * Full-screen dialog with seven entry fields and a microphone button. Focusing any field clears
 * it. The surface field keeps text only once it names WALL, FLOOR or CEILING together with NEXT,
 * then trims it to that word and moves focus to the point field. The mic button opens the system
 * speech recognition screen, and a SpeechRecognizer created with the view is destroyed on dismiss,
 * which also clears the instance shared through getInstance.
 */
package com.fenrotix.mitigation.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

import java.util.ArrayList;
import java.util.Locale;

public class MMVoiceInputFragment extends DialogFragment {
    /**
     * Static, so the same object is handed out until onDismiss resets it.
     */
    private static MMVoiceInputFragment instance;

    private View _rootView;
    private EditText etSurface, etPoint, etMat, etReading, etEmc, etHeight, etTemp;
    private TextView tvMSg;
    private ImageButton ivMic;
    private boolean userInitiated = false;

    /**
     * The same object is returned until onDismiss clears it. The constructor is public only so the
     * framework can make the dialog again after a rotation or a restored process.
     */
    public static MMVoiceInputFragment getInstance() {
        if (instance == null)
            instance = new MMVoiceInputFragment();
        return instance;
    }

    public MMVoiceInputFragment() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mSpeechRecognizer != null)
            mSpeechRecognizer.destroy();
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is set on the dialog, which is why
        // this runs before the view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.mmvoiceinput, container, false);
        initializeUIControls(rootView);
        _rootView = rootView;
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getActivity().getPackageName());
        getActivity();
        return rootView;
    }

    private void initializeUIControls(View view) {
        tvMSg = (TextView) view.findViewById(R.id.textView7);
        etSurface = (EditText) view.findViewById(R.id.editText1);
        etPoint = (EditText) view.findViewById(R.id.editText2);
        etMat = (EditText) view.findViewById(R.id.editText3);
        etReading = (EditText) view.findViewById(R.id.editText4);
        etEmc = (EditText) view.findViewById(R.id.editText5);
        etHeight = (EditText) view.findViewById(R.id.editText6);
        etTemp = (EditText) view.findViewById(R.id.editText7);
        ivMic = (ImageButton) view.findViewById(R.id.btnSpeak);
        etSurface.setOnFocusChangeListener(focusHandler);
        etPoint.setOnFocusChangeListener(focusHandler);
        etMat.setOnFocusChangeListener(focusHandler);
        etReading.setOnFocusChangeListener(focusHandler);
        etEmc.setOnFocusChangeListener(focusHandler);
        etHeight.setOnFocusChangeListener(focusHandler);
        etTemp.setOnFocusChangeListener(focusHandler);
        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechRecording();
            }
        });
        etSurface.setOnFocusChangeListener(focusHandler);
        etSurface.addTextChangedListener(new SurfaceTextWatcher());
        etSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInitiated = true;
            }
        });


    }

    /**
     * Finds the word in an uppercased copy but copies it from the original text, so the typed case
     * is kept: "wall next" becomes "wall". If the word is missing the index is -1 and substring
     * throws, which callers catch.
     */
    private void keepWord(Editable s, String word) {
        String current = s.toString();
        int i = current.toUpperCase().indexOf(word);
        s.replace(0, s.length(), current.substring(i, i + word.length()));
    }

    FocusHandler focusHandler = new FocusHandler();

    class FocusHandler implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only on gaining focus: the field is emptied so each value is entered fresh, while
            // losing focus leaves the text as it is.
            if (hasFocus) {
                EditText t = (EditText) v;
                try {
                    t.getEditableText().delete(0, t.getEditableText().length());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private boolean mIslistening;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("B", data.toString());
        ArrayList<String> matches = data
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches != null && matches.size() > 0) {
            String res = matches.get(0);
        }
    }

    private void startSpeechRecording() {
        Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Requests speech in the device's current locale, given as a language tag.
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        mIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak");
        try {
            // If no app can handle the recognition intent, the exception is swallowed and the tap
            // does nothing.
            getActivity().startActivityForResult(mIntent,
                    REQ_CODE_SPEECH_INPUT);
        } catch (Exception a) {
        }
    }

    class SurfaceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().toUpperCase().trim();
            // This stops recursion, because keepWord and the deletes below edit s, which calls
            // this method again. Once the text is exactly one of the three words it is left alone;
            // without this check the kept word, which lacks NEXT, would be deleted at once.
            if (text.equals("WALL") || text.equals("FLOOR") || text.equals("CEILING")) return;
            // Without NEXT the text is cleared, so partial input never stays in the field.
            if (text.contains("NEXT")) {
                // Each branch keeps only its word, wherever it stands in the text.
                if (text.contains("WALL")) {
                    try {
                        keepWord(s, "WALL");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (text.contains("FLOOR")) {
                    try {
                        keepWord(s, "FLOOR");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (text.contains("CEILING")) {
                    try {
                        keepWord(s, "CEILING");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        s.delete(0, s.toString().length());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Focus moves on even when no surface word was found and the field was cleared;
                // the focus handler then empties the point field.
                etPoint.requestFocus();
            } else {
                try {
                    s.delete(0, s.toString().length());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

}
