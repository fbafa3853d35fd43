/*
 * Builds and shows the app's dialogs: a toast, a standard AlertDialog around a caller's view,
 * bottom-docked sheets (a list menu, a share panel and a bare sheet), and question, info and dial
 * dialogs sized to 80% of the window width. Each builder inflates a layout and wires click
 * listeners that dismiss the dialog and pass the choice to a caller's callback from the nested
 * interfaces. It then adjusts the window attributes and shows the dialog, except showSheetDialog,
 * which returns its dialog unshown. The titled and title-less list menus both delegate to the
 * six-argument showAlert, using R.string.cancel as the cancel label.
 */
package cn.meldezo.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldezo.app.R;

public final class AlertUtil {
    private AlertUtil(){}

    public static void showToast(Context ctx, String content)
    {
        Toast.makeText(ctx, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null and shows nothing when the context is an Activity that is already finishing,
     * since showing a dialog on such an Activity can throw; any other context always gets a shown
     * dialog, so callers must handle a null return.
     */
    public static AlertDialog showAlert(Context context, String title, View view, DialogInterface.OnCancelListener lCancel) {
        AlertDialog alert = null;
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            builder.setOnCancelListener(lCancel);
            alert = builder.create();
            alert.show();
        }
        return alert;
    }

    public static Dialog showAlert(final Context context, final String title, final String items[],final OnAlertSelectId alertDo){
        String cancel = context.getString(R.string.cancel);
        return showAlert(context, items, alertDo, title, cancel, null);
    }

    /**
     * Same as the titled variant, but it passes an empty title; how an empty title row is drawn is
     * up to AlertAdapter.
     */
    public static Dialog showAlertNoTitle(final Context context,final String items[],final OnAlertSelectId alertDo){
        String cancel = context.getString(R.string.cancel);
        return showAlert(context, items, alertDo, "", cancel, null);
    }

    /**
     * Share sheet whose five tiles each report a fixed code to alertDo, in the order handled
     * below: ll_share_weibo gives 1, ll_share_weixin 2, ll_share_weixin_timeline 3, ll_share_qq 4
     * and ll_share_qq_zone 5. When alertDo is null a tile tap does nothing and the sheet stays
     * open; only tv_cancel or a touch outside closes it.
     */
    public static Dialog showShare(final Context context, final OnAlertSelectId alertDo) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_share_layout, null);
        // A minimum width far above typical screen widths makes the layout stretch to the widest
        // size the dialog window allows, so the sheet spans the screen.
        layout.setMinimumWidth(10000);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        LinearLayout llWeibo = (LinearLayout) layout.findViewById(R.id.ll_share_weibo);
        llWeibo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDo != null) {
                    dlg.dismiss();
                    alertDo.onClick(1);
                }
            }
        });
        LinearLayout llWeiXin = (LinearLayout) layout.findViewById(R.id.ll_share_weixin);
        llWeiXin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDo != null) {
                    dlg.dismiss();
                    alertDo.onClick(2);
                }
            }
        });
        LinearLayout llWeiXinTimeLine = (LinearLayout) layout.findViewById(R.id.ll_share_weixin_timeline);
        llWeiXinTimeLine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDo != null) {
                    dlg.dismiss();
                    alertDo.onClick(3);
                }
            }
        });
        LinearLayout llQQ = (LinearLayout) layout.findViewById(R.id.ll_share_qq);
        llQQ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDo != null) {
                    dlg.dismiss();
                    alertDo.onClick(4);
                }
            }
        });
        LinearLayout llQQZone = (LinearLayout) layout.findViewById(R.id.ll_share_qq_zone);
        llQQZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDo != null) {
                    dlg.dismiss();
                    alertDo.onClick(5);
                }
            }
        });
        // Gravity BOTTOM docks the sheet at the bottom of the screen with no horizontal shift, and
        // onWindowAttributesChanged applies the edited attributes to the window.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    /**
     * General list sheet: the items go into AlertAdapter together with the title and cancel label,
     * and a row tap passes the raw ListView position to alertDo, so AlertAdapter decides which
     * positions the title and cancel rows take. alertDo is invoked without a null check, so this
     * path needs a non-null callback.
     */
    public static Dialog showAlert(final Context context,final String[] items,final OnAlertSelectId alertDo, final String title, final String cancel, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_menu_layout,
                null);
        layout.setMinimumWidth(10000);
        final ListView list = (ListView) layout.findViewById(R.id.content_list);
        AlertAdapter adapter = new AlertAdapter(context, title, items, cancel);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // The callback runs before dismiss, and focus is then handed back to the list.
                alertDo.onClick(position);
                dlg.dismiss();
                list.requestFocus();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        // This listener fires on the back key or an outside touch (enabled above), but not on a
        // row tap, because that path closes the sheet with dismiss rather than cancel.
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    /**
     * Builds a bottom sheet around any view but does not show it, so the caller must call show()
     * on the returned dialog. Unlike the other sheets it sets the window width to FILL_PARENT
     * instead of relying on a large minimum width.
     */
    public static Dialog showSheetDialog(final Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.y = -1000;// 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        return dialog;
    }

    /**
     * Two-button confirmation dialog. Each handler dismisses first and then runs its optional
     * callback, so a callback that opens another dialog does so after this one is gone. context
     * must be an Activity because it is cast for CommonUtil.getWindowSize, and a plain Context
     * throws ClassCastException.
     */
    public static Dialog showQuestionDialog(final Context context,String title,String content,final OnPositiveButtonClick positiveDo, final OnNegativeButtonClick negativeDo) {
        final Dialog dlg = new Dialog(context,R.style.dialog);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_question,
                null);
        dlg.setCancelable(true);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_content);
        tvContent.setText(content);
        TextView positiveButton = (TextView) layout.findViewById(R.id.tv_dialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                if (positiveDo != null)
                {
                    positiveDo.onClick();
                }
            }
        });
        TextView negativeButton = (TextView) layout.findViewById(R.id.tv_dialog_negative);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                if (negativeDo != null)
                {
                    negativeDo.onClick();
                }
            }
        });
        // The width is 80% of the first value from CommonUtil.getWindowSize, truncated to int:
        // 1080 gives 864 pixels. The height wraps the content.
        dlg.setContentView(layout, new ViewGroup.LayoutParams((int) (CommonUtil.getWindowSize((Activity) context)[0] * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dlg.show();
        return dlg;
    }

    /**
     * Single-button variant: only tv_dialog_ok is wired, so cancelling with the back key closes
     * the dialog without calling alertDo.
     */
    public static Dialog showInfoDialog(final Context context,String title,String content, final OnPositiveButtonClick alertDo) {
        final Dialog dlg = new Dialog(context,R.style.dialog);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_info,
                null);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_content);
        tvContent.setText(content);
        TextView positiveButton = (TextView) layout.findViewById(R.id.tv_dialog_ok);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                if (alertDo != null)
                {
                    alertDo.onClick();
                }
            }
        });
        dlg.setContentView(layout, new ViewGroup.LayoutParams((int) (CommonUtil.getWindowSize((Activity) context)[0] * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dlg.setCancelable(true);
        dlg.show();
        return dlg;
    }

    /**
     * Same two-button wiring and Activity requirement as showQuestionDialog but on dialog_dial,
     * and no title or content text is set here.
     */
    public static Dialog showDialDialog(Context context,final OnPositiveButtonClick positiveDo, final OnNegativeButtonClick negativeDo)
    {
        final Dialog dlg = new Dialog(context,R.style.dialog);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_dial,
                null);
        dlg.setCancelable(true);
        TextView positiveButton = (TextView) layout.findViewById(R.id.tv_dialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                if (positiveDo != null)
                {
                    positiveDo.onClick();
                }
            }
        });
        TextView negativeButton = (TextView) layout.findViewById(R.id.tv_dialog_negative);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                if (negativeDo != null)
                {
                    negativeDo.onClick();
                }
            }
        });
        dlg.setContentView(layout, new ViewGroup.LayoutParams((int) (CommonUtil.getWindowSize((Activity) context)[0] * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dlg.show();
        return dlg;
    }

    /**
     * Receives the chosen index: a list row position from showAlert, or a share code from 1 to 5
     * from showShare.
     */
    public interface OnAlertSelectId {
        public void onClick(int which);
    }

    public interface OnAlertSelectObj {
        public void onClick(Object o);
    }

    /**
     * Called only after its button has already dismissed the dialog.
     */
    public interface OnPositiveButtonClick {
        public void onClick();
    }

    public interface OnNegativeButtonClick {
        public void onClick();
    }
}
