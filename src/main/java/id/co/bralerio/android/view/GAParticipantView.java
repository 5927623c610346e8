/*
 * A text view in the rounded bold style that also holds a participant identifier string, set and
 * read through a plain setter and getter; all three constructors pass straight to the superclass.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.util.AttributeSet;

public class GAParticipantView extends GAGothamRoundedBoldTextView {
    /**
     * Null until setParticipantId is called; this class only stores and returns it.
     */
    private String participantId;

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public GAParticipantView(Context context) {
        super(context);
    }

    public GAParticipantView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAParticipantView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
