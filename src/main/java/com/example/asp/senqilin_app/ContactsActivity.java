/*
 * Lists the user's contacts alphabetically by pinyin and can send one group SMS to the contacts
 * the user checks. After the token check, initViews posts to LssUsersList; the reply is turned
 * into SortModel rows by filledData, sorted with PinyinComparator, and shown through SortAdapter.
 * The side bar jumps to a letter, and the filter box narrows the list through filterData. The
 * forward button and the send flag switch the list between opening a customer's detail and
 * checking boxes. Checked state lives in SortAdapter's static map, which onClick, onItemClick and
 * the backward-button listeners all read and write.
 */
package com.example.asp.senqilin_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * The five bottom tabs; onClick starts a different screen for each.
	 */
	private TextView tabStock, tabRebate, tabMine, tabLipei, tabCustomer;
	private TextView button_forward;
	private TextView button_backward;
	private ListView sortListView;
	/**
	 * Letter index beside the list; it writes the touched letter into the dialog TextView.
	 */
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	/**
	 * Full sorted user list. It is null until the first OK reply, and onClick, filterData and the
	 * "全选" loop all depend on it.
	 */
	private List<SortModel> sourceDataList;
	private PinyinComparator pinyinComparator;
	private String token;
	/**
	 * Set true on the first forward tap once the list is loaded, and back to false by "取消".
	 * While true, item taps toggle checkboxes instead of opening the customer detail.
	 */
	private boolean send = false;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		Data data  = (Data)this.getApplication();
		token = data.getToken();
		if (token==null){
			SharedPreferences.Editor sharedata = getSharedPreferences("senqilin", Context.MODE_PRIVATE).edit();
			sharedata.remove("token");
			sharedata.commit();
			Intent intentStock = new Intent();
			intentStock.setClass(ContactsActivity.this, LoginActivity.class);
			startActivity(intentStock);
			finish();
			return;
		}
		pd = new ProgressDialog(ContactsActivity.this);
		// ProgressDialog.show already displays the dialog; setCancelable(true) lets the back key
		// close it early, and every response branch cancels it.
		pd = ProgressDialog.show(ContactsActivity.this, "正在获取...", "请等待...", true, false);
		pd.setCancelable(true);
		pd.show();
		// initViews sends the request, and bindView runs after it; the reply is handled later, so
		// both have finished by then.
		initViews();
		bindView();
		setTitle("客户");
		// Shows the forward button labelled with R.string.duanxin; its text is what onClick
		// compares against "发送".
		showForwardView(R.string.duanxin, true);
	}
	/**
	 * Finds the tabs and both title-bar buttons, and marks the contacts tab as selected.
	 */
	private void bindView() {
		tabStock = (TextView) findViewById(R.id.txt_stockt);
		tabRebate = (TextView) findViewById(R.id.txt_rebate);
		tabMine = (TextView) findViewById(R.id.txt_mine);
		tabLipei = (TextView) findViewById(R.id.txt_lipei);
		tabCustomer = (TextView) findViewById(R.id.txt_customers);
		button_forward = (TextView) findViewById(R.id.button_forward);
		button_backward = (TextView) findViewById(R.id.button_backward);
		tabStock.setOnClickListener(this);
		tabRebate.setOnClickListener(this);
		tabMine.setOnClickListener(this);
		tabLipei.setOnClickListener(this);
		tabCustomer.setOnClickListener(this);
		tabMine.setSelected(true);
	}
	/**
	 * The checked map is static on SortAdapter, so the adapter only needs to be told to redraw.
	 */
	private void dataChanged() {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_stockt:
			tabStock.setSelected(true);
			Intent intentStock = new Intent();
			intentStock.setClass(ContactsActivity.this, MenuActivity.class);
			startActivity(intentStock);
			break;
		case R.id.txt_rebate:
			tabRebate.setSelected(true);
			Intent intentReward = new Intent();
			intentReward.setClass(ContactsActivity.this, RewardActivity.class);
			startActivity(intentReward);
			break;
		case R.id.txt_mine:
			tabMine.setSelected(true);
			Intent intentMine = new Intent();
			intentMine.setClass(ContactsActivity.this, ContactsActivity.class);
			startActivity(intentMine);
			break;
		case R.id.txt_lipei:
			tabLipei.setSelected(true);
			Intent intentClaim = new Intent();
			intentClaim.setClass(ContactsActivity.this, ClaimListActivity.class);
			startActivity(intentClaim);
			break;
		case R.id.txt_customers:
			tabCustomer.setSelected(true);
			Intent intentCustom = new Intent();
			intentCustom.setClass(ContactsActivity.this, MyStoreActivity.class);
			startActivity(intentCustom);
			break;
		case R.id.button_forward:
			// Until the list has loaded, a forward tap does nothing.
			if (sourceDataList != null) {
				send = true;
				showBackwardView(R.string.allcheck, true);
				// The label picks the step: the first tap rebuilds the adapter with its third
				// argument true and relabels the button "发送", and each later tap gathers the
				// checked numbers.
				if (button_forward.getText().equals("发送")) {
					String phoneNumbers = "";
					// Checked state is read through SortAdapter.getIsSelected(), keyed by the
					// position of each row the adapter shows (the filtered list, if filtered).
					// Each chosen number is followed by ";", so two picks give "a;b;".
					// An empty string means nothing was checked.
					for (int i = 0; i < adapter.getCount(); i++) {
						if (SortAdapter.getIsSelected().get(i)) {
							phoneNumbers = phoneNumbers
									+ ((SortModel) adapter.getItem(i)).getShouji() + ";";
						}
					}
					if (phoneNumbers.equals("")) {
						Toast.makeText(ContactsActivity.this.getApplication(), "请至少选择一个发送人",
								Toast.LENGTH_LONG).show();
					} else {
						doSendSMSTo(phoneNumbers);
					}
				} else {
					adapter = new SortAdapter(ContactsActivity.this, sourceDataList,
							true);
					sortListView.setAdapter(adapter);
					button_forward.setText("发送");
				}
				// Listener chain on the backward button. A "全选" tap checks every row and relabels
				// it "取消". The "取消" listener unchecks every row, restores the plain list, resets
				// the forward button to "群发短信", ends the checkbox mode and reattaches this onClick.
				if (button_backward.getText().equals("全选")) {
					button_backward.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// This loop runs over every position of the full list, even when a
							// filter shows fewer rows.
							for (int i = 0; i < sourceDataList.size(); i++) {
								SortAdapter.getIsSelected().put(i, true);
								dataChanged();

							}
							button_backward.setText("取消");
							if (button_backward.getText().equals("取消")) {
								button_backward
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												for (int i = 0; i < sourceDataList
														.size(); i++) {
													SortAdapter.getIsSelected().put(i,
															false);
													dataChanged();
												}
												adapter = new SortAdapter(
														ContactsActivity.this,
														sourceDataList, false);
												sortListView.setAdapter(adapter);
												showBackwardView(R.string.cannel,
														false);
												button_forward.setText("群发短信");
												send = false;
												button_forward
														.setOnClickListener(ContactsActivity.this);
											}
										});
							}
						}
					});
				}

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the SMS app through the "vnd.android-dir/mms-sms" type, passing the ";"-joined numbers
	 * in the "address" extra; nothing is sent until the user confirms there.
	 */
	public void doSendSMSTo(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", phoneNumber);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * The parser and comparator are created first, because filledData, filterData and the sort in
	 * the reply handler all use them.
	 */
	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first contact under the touched letter; -1 means no contact has
				// that letter. Does nothing until the user list has loaded.
				if (adapter == null) {
					return;
				}
				// getPositionForSection takes the touched letter as a char, for example 'B', and
				// gives the first row in that section.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// When send is false, a tap opens CustomerDetailActivity with the token and the
				// tapped contact's uid, taken from the current adapter, so a filtered list gives
				// the right contact.
				if (!send) {
					String uid = ((SortModel) adapter.getItem(position)).getUid();
					Intent intent = new Intent();
					intent.putExtra("token", token);
					intent.putExtra("uid", uid);
					intent.setClass(ContactsActivity.this, CustomerDetailActivity.class);
					startActivity(intent);
				} else {

					// In checkbox mode, the row's ViewHolder gives its checkbox, and its new state
					// is stored by position so the forward button can read it.
					SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder) view
							.getTag();
					holder.item_cb.toggle();
					SortAdapter.getIsSelected().put(position, holder.item_cb.isChecked());

				}

			}
		});
		// Sent after sortListView is found, since the success callback sets that list's adapter.
		AsyncHttpClientPost();
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// The filter runs on every text change, including when the text is cleared.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@SuppressWarnings("unused")
	private void showMsg(String msg) {
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
		alertdialogbuilder.setTitle("确认");
		alertdialogbuilder.setMessage(msg);
		alertdialogbuilder.setPositiveButton("是",null);
		alertdialogbuilder.show();
	}

	/**
	 * Posts {"token": token} as a UTF-8 JSON body to the app_url resource followed by
	 * "api/Lss/LssUsersList", and fills the sorted list from the reply.
	 */
	public void AsyncHttpClientPost() {
		String url = getResources().getString(R.string.app_url);
		AsyncHttpClient client = new AsyncHttpClient();
		String post_url = url + "api/Lss/LssUsersList";
		JSONObject data = new JSONObject();
		try {
			data.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(ContactsActivity.this, post_url, entity,
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A missing "result", "message", or on "OK" "value", throws
							// JSONException, which ends in the "出现错误" toast.
							String result = response.getString("result");
							String message = response.getString("message");
							if (result.equals("OK")) {
								String value = response.getString("value");
								JSONArray arrUserList = new JSONArray(value);
								// Three parallel lists are filled in step, so index i in each
								// belongs to the same user.
								List<String> lsName = new ArrayList<String>();
								List<String> lsUid = new ArrayList<String>();
								List<String> lsShouji = new ArrayList<String>();
								for (int i = 0; i < arrUserList.length(); i++) {
									JSONObject jsonUser = arrUserList
											.getJSONObject(i);
									String name = jsonUser.getString("uname");
									String uid = jsonUser.getString("uid");
									String shouji = jsonUser.getString("shouji");
									lsName.add(name);
									lsUid.add(uid);
									lsShouji.add(shouji);
								}
								// sourceDataList is set and sorted before the adapter is built, so
								// the first screen is already in letter order.
								sourceDataList = filledData(lsName, lsUid, lsShouji);
								Collections.sort(sourceDataList, pinyinComparator);
								adapter = new SortAdapter(ContactsActivity.this,
										sourceDataList, false);
								sortListView.setAdapter(adapter);
								pd.cancel();
							} else {
								Toast.makeText(
										ContactsActivity.this.getApplication(),
										message, Toast.LENGTH_LONG).show();
								pd.cancel();
							}

						} catch (JSONException e) {
							Toast.makeText(ContactsActivity.this.getApplication(),
									"出现错误", Toast.LENGTH_LONG).show();
							e.printStackTrace();
							pd.cancel();
						}

					}

					// Shows one fixed network-error toast whatever the status code, and closes the
					// progress dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(ContactsActivity.this.getApplication(),
								"请求失败，请检查网络", Toast.LENGTH_LONG).show();
						pd.cancel();
					}
					// A body that is not JSON, such as an error page, is reported the same way.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});

	}

	/**
	 * Builds one SortModel per user. The sort letter is the first pinyin character uppercased, or
	 * "#" when that is not A–Z or the name is empty.
	 */
	private List<SortModel> filledData(List<String> name, List<String> uid,
			List<String> shouji) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < name.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(name.get(i));
			sortModel.setUid(uid.get(i));
			sortModel.setShouji(shouji.get(i));
			// If getSelling turns a name into "zhangsan", the letter is "Z"; a name whose pinyin
			// begins with a digit gets "#".
			String pinyin = characterParser.getSelling(name.get(i));
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Empty text shows the whole list. Otherwise it keeps contacts whose name contains the text or
	 * whose pinyin starts with it, and both checks are case-sensitive. Does nothing until the user
	 * list has loaded.
	 */
	private void filterData(String filterStr) {
		if (sourceDataList == null) {
			return;
		}
		List<SortModel> filterDataList = new ArrayList<SortModel>();
		// An empty filter reuses sourceDataList itself rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = sourceDataList;
		} else {
			filterDataList.clear();
			for (SortModel sortModel : sourceDataList) {

				String name = sortModel.getName();

				// A filter "zh" keeps a contact whose pinyin starts "zh…", and it also keeps any
				// name that contains "zh" as text.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDataList.add(sortModel);
				}

			}

		}
		// When the filter is empty, this sorts sourceDataList itself in place, since
		// filterDataList is the same object.
		Collections.sort(filterDataList, pinyinComparator);
		// Swaps the filtered rows into the existing adapter; positions in the static checked map
		// then refer to this filtered order.
		adapter.updateListView(filterDataList);
	}
}
