/*
 * Builds a modal dialog with a title, a message, a text field and up to two buttons, configured by
 * chained calls that return the same instance. The constructor inflates the input layout and hides
 * both buttons. Callers show the buttons they need, set labels and listeners, then call show.
 * Button handlers dismiss the dialog and then run the caller's listener, which can read the typed
 * text through getEmail.
 */
package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pririlia.marketcashier.R;

public class FlexibleInputDialog {
    private Activity activity;
    private Context context;
    private Dialog dialog;
    TextView tvTitle;
    TextView tvMessage;
    TextView tvNegativeLabel;
    TextView tvPositiveLabel;
    FrameLayout mDialogOk;
    FrameLayout mDialogNo;
    EditText etEmail;


    public FlexibleInputDialog(Activity activity,String title,String message) {
        this.activity=activity;
        dialog=new Dialog(activity);
        // Requested before setContentView, because window features cannot be added after content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only a visible button's handler closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_flexible_input_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvNegativeLabel = (TextView) dialog.findViewById(R.id.tvNegativeLabel);
        tvPositiveLabel = (TextView) dialog.findViewById(R.id.tvPositiveLabel);
        etEmail = (EditText) dialog.findViewById(R.id.etEmail);
        tvTitle.setText(title);
        tvMessage.setText(message);

        mDialogNo = (FrameLayout) dialog.findViewById(R.id.frmNo);
        mDialogOk = (FrameLayout) dialog.findViewById(R.id.frmOk);
        // INVISIBLE rather than GONE, so hidden buttons still hold their place in the layout.
        mDialogOk.setVisibility(View.INVISIBLE);
        mDialogNo.setVisibility(View.INVISIBLE);


    }


    public FlexibleInputDialog displayPositiveButton(int visibility) {

        mDialogOk.setVisibility(visibility);

        return this;
    }

    public FlexibleInputDialog displayNegativeButton(int visibility) {

        mDialogNo.setVisibility(visibility);

        return this;
    }


    public FlexibleInputDialog setPositiveLabel(String label) {
        tvPositiveLabel.setText(label);
        return this;
    }

    public FlexibleInputDialog setNegativeLabel(String label) {
        tvNegativeLabel.setText(label);
        return this;
    }


    public void show() {
        dialog.show();
    }



    public FlexibleInputDialog onPositiveButtonClick(final View.OnClickListener listener) {


        mDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not clear the field, so the listener can still call getEmail.
                dialog.dismiss();
                listener.onClick(v);
            }
        });


        return this;
    }

    public FlexibleInputDialog onNegativeButtonClick(final View.OnClickListener listener) {


        mDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });



        return this;
    }

    /**
     * Returns the field's current text, which is an empty string if nothing was typed; no format
     * check is made.
     */
    public String getEmail() {
        return etEmail.getText().toString();
    }
}
