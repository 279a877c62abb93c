/*
 * Centered privacy-consent popup with agree and disagree buttons and a message whose links can be
 * clicked. Before showing, it shrinks the message box so the whole dialog fits on screen. The
 * user's choice goes to OnDismissListener. reportPrivacyChoice sends the choice to the server as
 * request 40078, waiting every 3 seconds until a session exists.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManage;

public class PrivacyAlertDialog extends CenterPopupWindow<PrivacyAlertDialog.ViewHolder> implements View.OnClickListener {

    public final static String PRIVACY_AGREED_KEY = "hasAgreePrivacyOnDialog";

    public OnDismissListener dismissListener;

    public PrivacyAlertDialog(final Activity activity, CharSequence message, final OnDismissListener l) {
        super(activity, null);
        dismissListener = l;

        ViewHolder holder = getViewHolder();

        holder.disagreeButton.setOnClickListener(this);
        holder.agreeButton.setOnClickListener(this);
        holder.contentText.setText(message);
        holder.contentText.setFocusable(false);
        // Makes links inside the message clickable; the transparent highlight below hides the tint
        // on tapped links.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.contentText.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        holder.agreeButton.setText(R.string.label_agree);
        holder.disagreeButton.setText(R.string.label_disagree);

        // 设置内容框自适应
        int[] size = Utils.getScreenSize(activity);
        // Screen height in pixels, the space the dialog must fit into.
        int realHeight = size[1];
        // 内容区域的膨胀值
        int paddingExtra = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 20) * 2;
        // 内容区域的宽度值
        int paddingEx = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 30);
        // Example: a 1080 px screen at 3× density gives 30dp = 90 px, so the width is 1080 − 180 =
        // 900 px.
        int widthSpecSize = size[0] - paddingEx * 2;
        int widthSpecMode = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY);
        // 宽固定，高自由计算
        holder.rootView.measure(widthSpecMode, 0);
        int viewHeight = holder.rootView.getMeasuredHeight();
        int contentHeight = holder.contentText.getMeasuredHeight();
        // Example: a 2000 px screen, 120 px padding and a 100 px navigation bar leave 1780 px. A
        // 1900 px view exceeds that by 120, so an 800 px message becomes 680 px and scrolls.
        int exceedLength = viewHeight - (realHeight - paddingExtra - SmartBarUtils.getNavigationBarHeight(activity));
        // Only shrinks; a dialog that already fits keeps its natural size.
        if (exceedLength > 0) {
            // 收缩控件大小，扩大滚动区域
            holder.contentText.getLayoutParams().height = contentHeight - exceedLength;
        }
    }

    @Override
    public View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_privacy_alert, null);
    }

    @Override
    public ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void onClick(View v) {
        // Ignores repeat clicks on the same view within 1000 ms.
        if (!Utils.isClickAllowed(v.getId(), 1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.button2:// 同意
                // Both buttons dismiss the dialog before telling the listener.
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onAgree();
                }
                break;
            case R.id.button1:// 不同意
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDisagree();
                }
                break;
        }
    }

    @Override
    public boolean canAutoDismiss() {
        return false;
    }

    public static void reportPrivacyChoice(final boolean agreed) {
        // No session yet, so the method waits 3 seconds and calls itself again from onPostExecute.
        // It keeps retrying with no limit until a session appears.
        if (SessionManage.sessionInfo == null) {
            // 延迟等待session创建
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    try {
                        reportPrivacyChoice(agreed);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }.executeOnExecutor(ExecutorUtil.getExecutor());
        } else {
            NetWriter writer = new NetWriter();
            writer.append("UserId", SessionManage.sessionInfo.getUserId());
            // Agree is sent as 2, disagree as 1.
            writer.append("OperateType", agreed ? 2 : 1);
            String url = writer.url(40078);

            HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
            builder.responseClass = ProtocolData.BaseResponse.class;
            builder.requestCode = 40078;
            builder.url = url;
            builder.silent = true;
            // Silent request with no callback; the response is not examined.
            builder.request();
        }
    }

    /**
     * Binds the two buttons, the message text and the root view that the constructor measures.
     */
    public static class ViewHolder implements AbsPopupWindow.ViewHolder {

        public TextView disagreeButton;
        public TextView agreeButton;
        public TextView contentText;
        public View rootView;

        @Override
        public void bind(View view) {
            disagreeButton = view.findViewById(R.id.button1);
            agreeButton = view.findViewById(R.id.button2);
            contentText = view.findViewById(R.id.content);
            rootView = view.findViewById(R.id.root);
        }
    }

    /**
     * Receives the user's choice after the dialog has been dismissed.
     */
    public interface OnDismissListener {
        public void onAgree();

        public void onDisagree();
    }
}
