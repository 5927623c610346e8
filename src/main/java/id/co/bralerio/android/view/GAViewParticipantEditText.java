/*
 * Inflates a participant-name layout into this row and gives its auto-complete field a list of
 * suggestions. The list holds the logged-in user's full name, then each child's full name, all
 * read once from LoginStorage when the view is built. setText and getText pass straight through to
 * that field.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import id.co.bralerio.android.R;
import id.co.bralerio.android.storage.LoginStorage;

import java.util.ArrayList;

public class GAViewParticipantEditText extends LinearLayout {

    private LoginStorage storage;
    private GAGothamRoundedMediumAutoCompleteTextView editText;

    public GAViewParticipantEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GAViewParticipantEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GAViewParticipantEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * All three constructors end here. attrs and defStyle are passed in but not read.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        View view = View.inflate(context, R.layout.view_fill_participants_name, this);
        storage = new LoginStorage(getContext());
        editText = view.findViewById(R.id.participant_name_editText);

        ArrayList<String> nameStrings = new ArrayList<>();
        // The user's own name is always the first suggestion. This step needs storage.user to be
        // loaded.
        nameStrings.add(storage.user.getFullname());
        // A null or empty child list adds nothing. A user with two children gives three
        // suggestions.
        if (storage.user.getChild() != null && !storage.user.getChild().isEmpty()){
            for (int i = 0; i < storage.user.getChild().size(); i++){
                nameStrings.add(storage.user.getChild().get(i).getFullname());
            }
        }

        // Copies the list into an array for the ArrayAdapter, keeping the same order.
        String[] recommendName = new String[nameStrings.size()];

        for (int i = 0; i < nameStrings.size(); i++){
            recommendName[i] =  nameStrings.get(i);
        }

        ArrayAdapter<String> adapterName = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, recommendName);
        editText.setAdapter(adapterName);
        adapterName.notifyDataSetChanged();
        adapterName.setNotifyOnChange(true);
    }

    public void setText(String text){
        editText.setText(text);
    }

    /**
     * Returns the field's current contents, which is an empty string when nothing is typed.
     */
    public String getText(){
        return editText.getText().toString();
    }

}
