/*
 * Builds and shows a styled dialog, and forwards its three buttons and its showing to an
 * OnDialogListener supplied at construction. Each showDialog call dismisses any earlier dialog,
 * inflates a fresh layout, loads two background drawables through UiUtils, and wires one click
 * listener that dispatches by view id. Cancelling the dialog logs a tracking event, and dismissal
 * goes to the optional listener passed to showDialog.
 */
package com.bralerix.plugin.back;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.track.Tracker;
import com.common.util.UiUtils;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.manager.App;

public class BackDialogHelper {

    /**
     * Holds at most one dialog; showDialog replaces it on every call.
     */
    private Dialog mDialog;
    private OnDialogListener mOnDialogListener;

    private View mBackBackground;//内容背景
    private View mBackTop;//顶部背景

    /**
     * The listener may be null; every callback below is guarded.
     */
    public BackDialogHelper(OnDialogListener listener){
        this.mOnDialogListener = listener;
    }

    /**
     * Assigns mDialog as a side effect as well as returning it.
     */
    private Dialog createDialog(Context context) {
        mDialog = new Dialog(context, R.style.MyDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide_to_keyboard, null);
        mDialog.setContentView(view);

        mBackBackground = view.findViewById(R.id.back_background);
        mBackTop = view.findViewById(R.id.back_top);

        UiUtils.setBackgroundByGlide(context,R.drawable.back_background,mBackBackground);
        UiUtils.setBackgroundByGlide(context,R.drawable.back_top,mBackTop);

        // Buttons are looked up without null checks, so the layout must contain all three ids.
        View okButton = view.findViewById(R.id.btn_ok);
        TextView cancelButton = (TextView) view.findViewById(R.id.btn_not);
        View deleteButton = view.findViewById(R.id.ic_delete);
        if (mOnClickListener != null) {
            okButton.setOnClickListener(mOnClickListener);
            cancelButton.setOnClickListener(mOnClickListener);
            deleteButton.setOnClickListener(mOnClickListener);
        }
        return mDialog;

    }

    /**
     * Dispatches by view id. A click does not dismiss the dialog by itself, so closing it is up to
     * the OnDialogListener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.btn_ok:
                    if (mOnDialogListener != null) mOnDialogListener.onPositiveBtnClicked();
                    break;
                case R.id.btn_not:
                    if (mOnDialogListener != null) mOnDialogListener.onNegativeBtnClicked();
                    break;
                case R.id.ic_delete:
                    if (mOnDialogListener != null) mOnDialogListener.onCloseBtnClicked();
                    break;
            }
        }
    };

    /**
     * Always returns true. An existing dialog is dismissed first, which fires that dialog's own
     * dismiss listener, before the new one replaces it.
     */
    public boolean showDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = createDialog(context);
        // An outside touch counts as a cancel, so it reaches the cancel listener below and logs
        // the event.
        mDialog.setCanceledOnTouchOutside(true);
        // A null dismissListener leaves the new dialog without a dismiss listener.
        if(dismissListener != null){
            mDialog.setOnDismissListener(dismissListener);
        }
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Tracker.onEvent(App.getContext(), "back_dialog_cancel");
            }
        });
        mDialog.show();
        // onShow is called right after show(), on the calling thread.
        if (mOnDialogListener != null) mOnDialogListener.onShow();
        return true;
    }

    /**
     * Does nothing before the first showDialog; mDialog is kept after dismissal and replaced on
     * the next showDialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Receives the show event and one callback per button: ok, not, and the delete icon.
     */
    public interface OnDialogListener {
        void onShow();
        void onPositiveBtnClicked();
        void onNegativeBtnClicked();
        void onCloseBtnClicked();
    }
}
