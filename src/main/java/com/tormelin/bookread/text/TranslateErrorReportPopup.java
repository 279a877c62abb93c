/*
 * Shows a centered popup for reporting a translation error at the current reading position. The
 * constructor fills the error type list and the quoted text, then wires cancel and submit.
 * TranslateErrorViewHolder.bind styles every view for day or night mode, and picking an error type
 * brightens the submit button. Submitting needs a selected type and posts the text and the user's
 * comment, along with chapter and paragraph position, as request 8101; a 10000 result closes the
 * popup. The soft keyboard is hidden on cancel, on success and in onDismiss.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ReadController;
import com.tormelin.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingContent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.DrawableUtil;
import com.tormelin.frame.Utils;
import com.tormelin.resources.ResourceUtils;

/**
 * 翻译反馈
 */
public class TranslateErrorReportPopup extends
		CenterPopupWindow<TranslateErrorReportPopup.TranslateErrorViewHolder> {

	public TranslateErrorReportPopup(BaseActivity activity,
			final ReadController controller, List<ProtocolData.ErrorType> data,
			final String originText) {
		super(activity, null);
		setSoftInputMode(0);

		getViewHolder().errorTypeAdapter.setDataArray(data);
		// Without a given text, the current text of the reader is reported
		final String content = StringUtil.isEmpty(originText)
				? controller.getCurrentText().toString() : originText;
		getViewHolder().contentText.setText(content);

		// Cancel hides the keyboard itself before dismissing, and onDismiss hides it again.
		getViewHolder().cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				hideKeyboard();
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		getViewHolder().submitButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// The comment is trimmed, so input made only of spaces is sent as an empty
						// FeedBack.
						String feedback = TranslateErrorReportPopup.this
								.getViewHolder().commentInput.getText()
								.toString().trim();
						List<ProtocolData.ErrorType> selectList = TranslateErrorReportPopup.this
								.getViewHolder().errorTypeAdapter
								.getSelectItems();
						ProtocolData.ErrorType errorType = null;
						// Only the first selected error type is sent. With none selected, the
						// click is tracked and nothing is submitted, even though the button
						// remains clickable.
						if (selectList.size() > 0) {
							errorType = selectList.get(0);
						}
						if (errorType == null) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}

						// The waiting indicator shown here is hidden again in both onError and
						// onPulled.
						activity.showWaiting(0);
						NetWriter netWriter = new NetWriter();
						netWriter.append("BookId", controller.getChapterInfo().bookId);
						netWriter.append("ChapterId", controller.getChapterInfo().getChapterId());
						// Sends chapterIndex plus one, so a chapterIndex of 4 goes out as 5.
						netWriter.append("ChapterIndex",
								controller.getChapterInfo().chapterIndex + 1);
						netWriter.append("ErrorTypeId", errorType.id);
						netWriter.append("ParagraphIndex",
								controller.paragraphIndex);
						String url = netWriter.url(8101);

						// The quoted text and the comment travel in the POST body, not in the url
						// built above.
						HashMap<String, String> body = new HashMap<String, String>();
						body.put("OriginText", content);
						body.put("FeedBack", feedback);

						HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
						builder.responseClass = ProtocolData.BaseResponse.class;
						builder.requestCode = 8101;
						builder.url = url;
						builder.post = true;
						builder.params = body;
						builder.callback = new HttpCallback<ProtocolData.BaseResponse>(0) {

							@Override
							public void onError(int errorCode,
									@Nullable Throwable error) {
								activity.hideWaiting();
								// Only the numeric error code is shown, and the popup stays open
								// so the user can submit again.
								ToastUtil.showToast("errorCode:" + errorCode);
							}

							@Override
							public void onPulled(
									@Nullable ProtocolData.BaseResponse response) {
								activity.hideWaiting();
								// A null response leaves the popup open without any message.
								if (response == null)
									return;
								if (10000 == response.resultState) {
									hideKeyboard();
									// Prefers the server's errMsg and falls back to book_report_1
									// when errMsg is empty.
									if (StringUtil.isEmpty(response.errMsg))
										ToastUtil
												.showToast(ResourceUtils.getString(R.string.book_report_1));
									else
										ToastUtil.showToast(response.errMsg);
									dismiss();
								} else {
									// Any other state shows errMsg and keeps the popup open.
									ToastUtil.showToast(response.errMsg);
								}
							}
						};
						builder.request();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
	}

	/**
	 * Uses the comment field's window token. Any Throwable is printed and not rethrown.
	 */
	private void hideKeyboard() {
		try {
			android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getViewHolder().commentInput.getWindowToken(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public View createContentView(Context context) {
		return View.inflate(context, R.layout.translate_error_report, null);
	}

	@Override
	public TranslateErrorViewHolder createViewHolder() {
		return new TranslateErrorViewHolder();
	}

	@Override
	public void onDismiss() {
		// Runs hideKeyboard before super.onDismiss, which covers every way the popup closes, not
		// only the cancel and success paths.
		hideKeyboard();
		super.onDismiss();
	}

	/**
	 * A static holder whose private fields are still read by the outer popup: the adapter, the
	 * quoted text, the comment input and the buttons.
	 */
	public static class TranslateErrorViewHolder implements AbsPopupWindow.ViewHolder {

		private View backgroundView;

		private TextView contentText;

		private EditText commentInput;

		private TextView cancelButton;

		private View submitButton;

		private RecyclerView errorTypeList;

		private TranslateErrorTypeAdapter errorTypeAdapter;

		@Override
		public void bind(View view) {
			backgroundView = view.findViewById(R.id.bg);
			// A 21 dp corner radius converted to pixels. Only the first four of the eight radii
			// passed below use it, and the last four are 0.
			float r = Utils.dpToPx(21.0f);
			Context context = view.getContext();
			boolean isLightTheme = SettingContent.getInstance().isDayMode();

			ViewCompat.setBackground(
					backgroundView,
					DrawableUtil.createRoundDrawable(context, Color.parseColor(isLightTheme ? "#ffffff" : "#1a1a1a"),
							0, 0, new float[]{r, r, r, r, 0f, 0f, 0f, 0f})
			);
			
			contentText = view.findViewById(R.id.text);
			ViewCompat.setBackground(
					contentText,
					DrawableUtil.createRoundDrawable(context, Color.parseColor(isLightTheme? "#f5f5f5":"#242424"),
							0, 0, Utils.dpToPx(ApplicationInit.appContext, 11.0f))
			);
			// Lets long quoted text scroll inside its own view.
			contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
			contentText.setTextColor(Color.parseColor(isLightTheme? "#66333333":"#cc999999"));

			TextView errorTitle = view.findViewById(R.id.error_title);
			errorTitle.setTextColor(Color.parseColor(isLightTheme? "#99333333":"#595959"));
			errorTitle.setBackgroundColor(Color.parseColor(isLightTheme? "#f5f5f5":"#242424"));
			
			commentInput = view.findViewById(R.id.comment);
			// Returning true consumes the long press, so the EditText's own long-press handling
			// does not run.
			commentInput.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			ViewCompat.setBackground(
					commentInput,
					DrawableUtil.createRoundDrawable(context, Color.parseColor(isLightTheme? "#f5f5f5": "#99242424"),
							0, 0, Utils.dpToPx(ApplicationInit.appContext, 11.0f))
			);
			commentInput.setTextColor(Color.parseColor(isLightTheme? "#333333" : "#999999"));
			commentInput.setHintTextColor(Color.parseColor(isLightTheme? "#aa333333" : "#aa999999"));
			
			View line1 = view.findViewById(R.id.line1);
			View line2 = view.findViewById(R.id.line2);
			if (isLightTheme) {
				line1.setBackgroundColor(Color.parseColor("#e6e6e6"));
				line2.setBackgroundColor(Color.parseColor("#e6e6e6"));
			} else {
				line1.setBackgroundColor(Color.parseColor("#242424"));
				line2.setBackgroundColor(Color.parseColor("#242424"));
			}
			
			cancelButton = view.findViewById(R.id.cancel);
			// In day mode the cancel button keeps the styling from its layout.
			if (!isLightTheme) {
				ViewCompat.setBackground(cancelButton,
						DrawableUtil.createRoundDrawable(context, Color.parseColor("#5c5c5c"), 0, 0, Utils.dpToPx(ApplicationInit.appContext, 7.0f)));
				cancelButton.setTextColor(Color.parseColor("#64ffffff"));
			}
			
			submitButton = view.findViewById(R.id.submit);
			ViewCompat.setBackground(
					submitButton,
					DrawableUtil.createRoundDrawable(context, Color.parseColor("#3399ff"), 0, 0, Utils.dpToPx(ApplicationInit.appContext, 7.0f))
			);
			// Half opacity until an error type is picked. This is only a visual cue; the submit
			// handler does its own check.
			submitButton.setAlpha(0.5f);
			
			errorTypeList = view.findViewById(R.id.error_types);
			errorTypeAdapter = new TranslateErrorTypeAdapter(context, 0);
			// Items that supply no layout params are laid out at full width and wrapped height.
			errorTypeList.setLayoutManager(new LinearLayoutManager(context) {
				@Override
				public RecyclerView.LayoutParams generateDefaultLayoutParams() {
					return new RecyclerView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			});
			errorTypeList.setAdapter(errorTypeAdapter);
			errorTypeAdapter
					.setItemClickListener(new View.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(View v) {
							// Each item view carries its ErrorType under the style_click_wrap_data
							// tag.
							ProtocolData.ErrorType item = (ProtocolData.ErrorType) v
									.getTag(R.id.style_click_wrap_data);
							// Marks the tapped type as selected and redraws every row. The submit
							// handler later reads the choice back through getSelectItems.
							errorTypeAdapter.setSelectItem(item);
							errorTypeAdapter.notifyDataSetChanged();

							submitButton.setAlpha(1f);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
						}
					});
		}
	}
}
