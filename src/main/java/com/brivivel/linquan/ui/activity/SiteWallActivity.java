/*
 * Shows a list of short wall posts and lets the user add one through a dialog. add builds a fresh
 * dialog view each time and stores its widgets in fields that postAddData then reads, so
 * postAddData depends on add having run first. A post is sent with content type 18, the same value
 * getContentType returns for the list. When the post button reaches its load-complete point, the
 * dialog closes and loadNewData reloads the list. Rows are drawn from the base class's topicLists
 * by getInfoListView.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdTopicContAddBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.ui.base.BaseInfoListActivity;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;

@ContentView(R.layout.site_wall)
public class SiteWallActivity extends BaseInfoListActivity {

	/**
	 * Each call inflates a new dialog layout and overwrites the four widget fields, so they refer
	 * to the most recently opened dialog.
	 */
	public void add(View v) {
		final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(this);
		addWallView = View.inflate(context, R.layout.dialog_add_wall_info, null);
		et_modify_name = (EditText) addWallView.findViewById(R.id.et_modify_name);
		tv_num = (TextView) addWallView.findViewById(R.id.tv_num);
		et_modify_name.setText("");
		et_modify_name.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			// Limit of 40 characters for a post.
			private int maxNum = 40;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The counter shows how many characters are still free; for example, 35 typed
				// gives "5/40".
				int number = maxNum - s.length();
				tv_num.setText(number + "/" + maxNum);
				selectionStart = et_modify_name.getSelectionStart();
				selectionEnd = et_modify_name.getSelectionEnd();
				// Over the limit, the character before the cursor (or the selection widened one
				// place to the left) is deleted and the text is set again, which runs this watcher
				// once more to refresh the counter; the cursor is then put back at the end index
				// read before the deletion.
				if (temp.length() > maxNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_modify_name.setText(s);
					et_modify_name.setSelection(tempSelection);
				}
			}
		});
		btn_modify_name = (ActionProcessButton) addWallView.findViewById(R.id.btn_modify_name);
		btn_modify_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postAddData();
			}
		});

		// After a successful post the dialog closes and the list is reloaded so the new entry
		// appears.
		btn_modify_name.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			public void onLoadComplete() {
				builder.dismiss();
				loadNewData();
			}
		});

		builder.withTitle("凑个热闹").withTitleColor("#FFFFFF")
		        .withDividerColor("#11000000").setCustomView(addWallView, context).withDialogColor("#DDABCDEF")
		        .withIcon(getResources().getDrawable(R.drawable.dialog_icon)).isCancelableOnTouchOutside(true)
		        .withDuration(400).withEffect(Effectstype.Slidetop).show();
	}

	private EditText et_modify_name;
	private ActionProcessButton btn_modify_name;
	private TextView tv_num;
	private View addWallView;

	/**
	 * Rejects an empty post with a shake; otherwise sends the text with the stored user, house and
	 * site ids.
	 */
	protected void postAddData() {
		String txt = et_modify_name.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			YoYo.with(Techniques.Shake).playOn(et_modify_name);
		} else {
			JctdTopicContAddBean bean = new JctdTopicContAddBean();
			bean.setTxt(txt);
			bean.setUserId(ConfigUtil.getUserId());
			// 18 matches getContentType, which ties new posts to the type this list uses.
			bean.setContentType(18);
			bean.setHouseId(ConfigUtil.getHouseId());
			bean.setSiteId(ConfigUtil.getSiteId());

			btn_modify_name.setState(ProcessButton.ButtonState.loading);
			HttpUtil.postBean(Constants.URL.TOPIC_CONTENT_ADD, bean,
			        new ServerResponseHandler<JctdCommonResponseBean>() {
				        @Override
				        public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
					        JctdCommonResponseBean bean = response.get(0);
					        // Only the complete state leads to the dialog closing; a refused post
					        // leaves the dialog open with the button in its error state.
					        if (bean.getStatus()) {
						        btn_modify_name.setState(ProcessButton.ButtonState.complete);
					        } else {
						        btn_modify_name.setState(ProcessButton.ButtonState.error);
					        }
				        }

				        @Override
				        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					        super.onFailure(statusCode, headers, responseString, throwable);
					        btn_modify_name.setState(ProcessButton.ButtonState.error);
				        }
			        });
		}

	}

	@Override
	public View getInfoListView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; new rows are inflated without a parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.site_wall_item, null);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.txt);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// The position indexes the base class's topicLists directly.
		JctdTopicListResBean bean = topicLists.get(position);
		txt.setText(bean.getTxt());
		date.setText(DateUtil.getSimpleDate(bean.getReleaseDate()));
		name.setText(bean.getUserName());
		return convertView;
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected Integer getContentType() {
		// The same content type that postAddData sets on new posts.
		return 18;
	}
}
