/*
 * Runs once per PaymentEntity from start(): a downloaded chapter reports success at once, a free
 * one goes straight to a background fetch, and a paid one waits for the reader's confirm before a
 * background buy, which on success chains into fetch. Every other ending goes through finish, so
 * onSuccess or onFail is followed by onComplete on the main thread.
 */
package com.tormelin.payment;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.tormelin.R;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadManager;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.PathUtils;
import com.tormelin.zone.novelzone.ChapterFileUtils;

/**
 * Pays for a chapter and fetches it. A chapter already on disk is done at once; one that must be
 * bought is bought only after the reader confirms its price, and the server decides (20002: the
 * coins are taken, or 10011 not enough coins). Results: onResult with the server's answer, then
 * onSuccess once the text is on disk, or onFail: -11 not paid or not fetched, -90 declined.
 */
public abstract class PaymentFlow {
    /**
     * Sent as the request code of the buy call.
     */
    public static final int PROTOCOL_BUY_CHAPTER = 20002;
    public static final int FAIL_NOT_PAID = -11;
    public static final int FAIL_CANCELLED = -90;

    private final Activity activity;
    private final PaymentEntity entity;
    private String downloadDir;

    public PaymentFlow(Activity activity, PaymentEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    public abstract void onFail(ResultMessage resultData, PaymentEntity payData);

    public abstract boolean isDownloaded(PaymentEntity payData);

    public abstract void onResult(ResultMessage resultData, PaymentEntity payData);

    public abstract void onSuccess(PaymentEntity payData);

    public abstract void onComplete();

    /** The app folder the chapter goes to. */
    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    /** On the main thread. */
    public void start() {
        // This branch calls back synchronously on the caller's thread, unlike the others.
        if (isDownloaded(entity)) {
            onSuccess(entity);
            onComplete();
        } else if (!entity.needPay) {
            FrameConst.execute(this::fetch);
        } else if (activity == null || activity.isFinishing()) {
            finish(new ResultMessage(FAIL_CANCELLED, "no screen"), false);
        } else {
            // Cancel calls d.cancel(), which fires the cancel listener, so Cancel and the back key
            // both end as FAIL_CANCELLED; Confirm only dismisses, which leaves the cancel listener
            // silent.
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.readonline_buy_chapter, entity.chapter.chapterName, entity.chapter.price))
                    .setPositiveButton(R.string.common_btn_confirm, (d, w) -> FrameConst.execute(this::buy))
                    .setNegativeButton(R.string.cancel, (d, w) -> d.cancel())
                    .setOnCancelListener(d -> finish(new ResultMessage(FAIL_CANCELLED, "declined"), false))
                    .show();
        }
    }

    private void buy() {
        NetWriter writer = new NetWriter().append("BookId", entity.chapter.bookId).append("ChapterId", entity.chapter.chapterId);
        HttpHelper.Builder<ProtocolData.BaseResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BaseResponse.class;
        builder.requestCode = PROTOCOL_BUY_CHAPTER;
        builder.setNetWriter(writer);
        builder.silent = true;
        // Blocks until the server answers, which is why buy runs through FrameConst.execute.
        ProtocolData.BaseResponse reply = builder.executeSync();
        // A null reply becomes code -1, which fails like any refusal.
        ResultMessage result = reply == null ? new ResultMessage(-1, null) : new ResultMessage(reply.resultState, reply.errMsg);
        onMain(() -> onResult(result, entity));
        // Only 10000 counts as bought; its message is kept on the entity for the reader before the
        // text is fetched.
        if (result.getCode() == 10000) {
            entity.setReturnMessage(result.getMessage());
            fetch();
        } else {
            if (result.getMessage() != null) {
                ToastUtil.showToast(result.getMessage());
            }
            finish(new ResultMessage(FAIL_NOT_PAID, result.getMessage()), false);
        }
    }

    /** Off the main thread: the chapter's text to its path. */
    private void fetch() {
        String path = PathUtils.getWritablePath(entity.getPath(), 0);
        // A code of 0 means the text arrived; any other code falls through to the failure below
        // with its message.
        ResultMessage result = DownloadManager.getInstance().download(entity.downloadUrl, path, -1);
        try {
            if (result.getCode() == 0) {
                // The chapter counts as done only after it is also saved; an exception here turns
                // into code -1 with the exception's message.
                ChapterFileUtils.saveChapter(entity.downloadUrl, entity.getPath(), entity.chapter.getFileName());
                finish(null, true);
                return;
            }
        } catch (Exception e) {
            result = new ResultMessage(-1, e.getMessage());
        }
        finish(new ResultMessage(FAIL_NOT_PAID, result.getMessage()), false);
    }

    private void finish(ResultMessage failure, boolean success) {
        // Posting to the main thread lets fetch and buy end from a background thread.
        onMain(() -> {
            if (success) {
                onSuccess(entity);
            } else {
                onFail(failure, entity);
            }
            onComplete();
        });
    }

    private void onMain(Runnable r) {
        FrameConst.runOnMainThread(r);
    }
}
