/*
 * Shows a reward summary screen. On creation it takes a session token from the application object,
 * posts it as JSON with a month range to a server endpoint, and fills a list with one row per
 * entry of the returned stats array. The date fields open a month picker that writes text back
 * into the start and end fields, and the query button sends them again. Each response is flattened
 * into row maps stored in the shared data field, which the inner adapter reads for every row. Rows
 * open detail screens using the row's date as both range ends, and the bottom tabs open other
 * screens, all through one click handler.
 */
package com.example.asp.senqilin_app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the tabs, both date fields, the query button and each row's
 * tvlingshou text, and dispatches on the view id in onClick.
 */
public class RewardActivity extends TitleActivity  implements View.OnClickListener {

	/**
	 * Holds the rows from the last successful response and is null until then. MyAdapter reads it
	 * directly, so the adapter is only created after this is assigned.
	 */
	private List<Map<String, Object>> data;
	private TextView tabStock;
	private TextView tabRebate;
	private TextView tabMine;
	private TextView tabLipei;
	private TextView tabCustomer;
	/**
	 * Session token from the application object; it goes into the body of every request.
	 */
	private String token;
	private TextView tvCurDate;
	private TextView tvSDate;
	private TextView tvEDate;
	private TextView tvallReward;
	private Button btnSelect;
	private MyAdapter adapter;
	private ListView lvReward;
	/**
	 * Progress dialog shown before each request; every response branch cancels it.
	 */
	private ProgressDialog pd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("返利");
		setContentView(R.layout.activity_reward);

		Data data = (Data) getApplication();
		token = data.getToken();
		// Without a token, the stored copy is removed and login opens. The return stops before any
		// view is looked up or a request is sent.
		if(token == null){
			SharedPreferences preferences = getSharedPreferences("senqilin", MODE_PRIVATE);
			SharedPreferences.Editor mEdit = preferences.edit();
			mEdit.remove("token");
			mEdit.commit();
			Intent intentStock = new Intent();
			intentStock.setClass(RewardActivity.this, LoginActivity.class);
			startActivity(intentStock);
			finish();
			return;
		}

		tvCurDate = (TextView) findViewById(R.id.tvCurDate);
		tvSDate = (TextView) findViewById(R.id.tvSDate);
		tvEDate = (TextView) findViewById(R.id.tvEDate);
		lvReward = (ListView) findViewById(R.id.lvReward);
		btnSelect = (Button) findViewById(R.id.btnSelect);
		tvallReward = (TextView) findViewById(R.id.tvallReward);

		tvCurDate.setOnClickListener(this);
		tvSDate.setOnClickListener(this);
		tvEDate.setOnClickListener(this);
		btnSelect.setOnClickListener(this);

		// Must run before tabRebate is used, because bindView is what assigns the tab fields.
		bindView();
		tabRebate.setSelected(true);
		pd = new ProgressDialog(RewardActivity.this);
		pd = ProgressDialog.show(RewardActivity.this, "正在获取...", "请等待...", true, false);

		pd.setCancelable(true);
		pd.show();
		// The first request uses the date fields' initial text.
		asyncHttpClientPost();
	}

	/**
	 * Builds {token, sDate, eDate} from the date fields, posts it as UTF-8 JSON, and fills the
	 * list on success or shows a toast on failure. Every path ends by cancelling pd, so callers
	 * must show pd first.
	 */
	public void asyncHttpClientPost() {

		String base_url = this.getResources().getString(R.string.app_url);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = base_url + "api/Lss/RewardStatList";
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("token", token);
			String curdate = tvCurDate.getText().toString();
			String sdate = tvSDate.getText().toString();
			String edate = tvEDate.getText().toString();
			if(curdate.equals("当月全部") && sdate.equals("起始时间") || edate.equals("截止时间")){
				Calendar c = Calendar.getInstance();
				String year = Integer.toString(c.get(Calendar.YEAR));
				// Calendar.MONTH counts from 0, hence the +1. The number is not zero-padded, so
				// March gives "3", unlike the "yyyy-MM" pattern the picker uses.
				String month = Integer.toString(c.get(Calendar.MONTH) + 1);
				sdate = year + "-" + month;
				edate = year + "-" + month;
			}
			jsonParams.put("sDate", sdate);
			jsonParams.put("eDate", edate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The timeout is in milliseconds, so requests wait up to 100 seconds.
		client.setTimeout(100000);
		client.post(RewardActivity.this, url, entity, "application/json", new JsonHttpResponseHandler() {
					// 请求成功时执行该方法
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 返回的数据处理
						try {
							Log.d("result", response.toString());
							// "result" and "message" are required: a missing key throws
							// JSONException, which the catch below turns into the error toast.
							String result = response.getString("result");
							String message = response.getString("message");
							if (result.equals("OK")) {
								String value = response.getString("value");
								List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								// "value" is a JSON string nested inside the response, so it is
								// parsed again, and the two lists inside it are parsed a third
								// time.
								JSONObject jsonStore = new JSONObject(value);
								String SingnedStatus = jsonStore.getString("SingnedStatus");
								String contractCount = jsonStore.getString("contractCount");
								String allReward = jsonStore.getString("allReward");
								String RewardStatList = jsonStore.getString("RewardStatList");
								String SingnedReward = jsonStore.getString("SingnedRewardList");
								// The literal ".00" is appended to the value, so "120" shows as
								// "¥120.00".
								tvallReward.setText("¥" + allReward + ".00");
								JSONArray arrRewardStatList = new JSONArray(RewardStatList);
								JSONArray arrSingnedReward = new JSONArray(SingnedReward);
								for (int i = 0; i < arrRewardStatList.length(); i++) {
									JSONObject objRewardStatList = arrRewardStatList.getJSONObject(i);
									String allBarCount = objRewardStatList.getString("allBarCount");
									String allSalesReward = objRewardStatList.getString("allSalesReward");
									String rk_short_date = objRewardStatList.getString("rk_short_date");
									String pay_statusSale = objRewardStatList.getString("pay_status");
									String allBarCount2 = "";
									String allSignedReward = "";
									String pay_statusSigned = "";
									// The signed array is read by the same index i, so when it is
									// non-empty it must have at least as many entries as the stats
									// array. A shorter one throws, and the whole response then
									// shows the error toast. When it is empty, the three signed
									// fields stay "", which getView treats as having no signed
									// contract.
									if (arrSingnedReward.length() > 0) {
										JSONObject objSingnedReward = arrSingnedReward.getJSONObject(i);
										allBarCount2 = objSingnedReward.getString("allBarCount");
										allSignedReward = objSingnedReward.getString("allSignedReward");
										pay_statusSigned = objSingnedReward.getString("pay_status");
									}
									Map<String, Object> map = new HashMap<String, Object>();
									// Summary values are copied into every row map so that getView
									// reads all of a row's fields from one map.
									map.put("SingnedStatus", SingnedStatus);
									map.put("contractCount", contractCount);
									map.put("allReward", allReward);
									map.put("allBarCount", allBarCount);
									map.put("allSalesReward", allSalesReward);
									map.put("rk_short_date", rk_short_date);
									map.put("allBarCount2", allBarCount2);
									map.put("allSignedReward", allSignedReward);
									map.put("pay_statusSale", pay_statusSale);
									map.put("pay_statusSigned", pay_statusSigned);
									list.add(map);
								}
								data = list;
								// A fresh adapter is created on each success, only after data has
								// been assigned.
								adapter = new MyAdapter(RewardActivity.this);
								lvReward.setAdapter(adapter);
								pd.cancel();
							}else {
								Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
								pd.cancel();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplication(), "出现错误", Toast.LENGTH_LONG).show();
							e.printStackTrace();
							pd.cancel();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Used for any HTTP or network failure; the list keeps its previous
						// contents.
						Toast.makeText(getApplication(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
						pd.cancel();
					}
					// A body that is not JSON, such as an error page, is reported the same way.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				}
		);
	}

	/**
	 * 选择月份时间
	 *
	 * @param datetype 时间类型
	 */
	private void selectMonthTime(final String datetype) {
		// The picker opens at today's date. Its listener changes this same Calendar and then
		// formats it.
		Calendar calendar = Calendar.getInstance();

		new MonPickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Only year and month are set; the day goes to 1 first, or today's 29-31 would
				// roll a shorter month over into the next one.
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);

				String date = DateUtil.clanderTodatetime(calendar, "yyyy-MM");
				// Any datetype other than "sdate" or "edate" is formatted but written nowhere.
				if (datetype.equals("sdate"))
					tvSDate.setText(date);
				else if (datetype.equals("edate"))
					tvEDate.setText(date);
			}

		},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE)).show();
	}

	/**
	 * Looks up the tab views and routes their clicks to onClick.
	 */
	private void bindView() {
		tabStock = (TextView) findViewById(R.id.txt_stockt);
		tabRebate = (TextView) findViewById(R.id.txt_rebate);
		tabMine = (TextView) findViewById(R.id.txt_mine);
		tabLipei = (TextView) findViewById(R.id.txt_lipei);
		tabCustomer = (TextView) findViewById(R.id.txt_customers);
		tabStock.setOnClickListener(this);
		tabRebate.setOnClickListener(this);
		tabMine.setOnClickListener(this);
		tabLipei.setOnClickListener(this);
		tabCustomer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch for the query and tvlingshou cases. They still hold placeholder
		// text until a month is picked.
		String sdate = tvSDate.getText().toString();
		String edate = tvEDate.getText().toString();
		switch (v.getId()) {
			case R.id.txt_stockt:
				tabStock.setSelected(true);
				Intent intentStock = new Intent();
				intentStock.setClass(this, MenuActivity.class);
				startActivity(intentStock);
				break;
			case R.id.txt_rebate:
				tabRebate.setSelected(true);
				Intent intentReward = new Intent();
				// Starts a new instance of this same screen rather than reusing the current one.
				intentReward.setClass(RewardActivity.this, RewardActivity.class);
				startActivity(intentReward);
				break;
			case R.id.txt_mine:
				tabMine.setSelected(true);
				Intent intentMine = new Intent();
				intentMine.setClass(RewardActivity.this, ContactsActivity.class);
				startActivity(intentMine);
				break;
			case R.id.txt_lipei:
				tabLipei.setSelected(true);
				Intent intentClaim = new Intent();
				intentClaim.setClass(RewardActivity.this, ClaimListActivity.class);
				startActivity(intentClaim);
				break;
			case R.id.txt_customers:
				tabCustomer.setSelected(true);
				Intent intentCustom = new Intent();
				intentCustom.setClass(RewardActivity.this, MyStoreActivity.class);
				startActivity(intentCustom);
				break;
			case R.id.tvSDate:
				selectMonthTime("sdate");
				break;
			case R.id.tvEDate:
				selectMonthTime("edate");
				break;
			case R.id.btnSelect:
				// The dialog is shown before validation and is cancelled at once if either field
				// still holds its placeholder.
				pd = new ProgressDialog(RewardActivity.this);
				pd = ProgressDialog.show(RewardActivity.this, "正在获取...", "请等待...", true, false);

				pd.setCancelable(true);
				pd.show();
				if(sdate.equals("起始时间") || edate.equals("截止时间")){
					Toast.makeText(getApplication(), "请选择查询时间", Toast.LENGTH_LONG).show();
					pd.cancel();
				}else {
					asyncHttpClientPost();
				}
				break;
			// Rows route their tvlingshou clicks here through getView. It passes the fields'
			// current text, which may still be the placeholders.
			case R.id.tvlingshou:
				Intent intentLingshou = new Intent();
				intentLingshou.putExtra("sDate", sdate);
				intentLingshou.putExtra("eDate", edate);
				intentLingshou.setClass(RewardActivity.this, SignedStandActivity.class);
				startActivity(intentLingshou);
				break;

			default:
				break;
		}
	}

	/**
	 * Adapter over the outer data list; getView binds one row map and picks either the signed or
	 * the unsigned layout.
	 */
	public class MyAdapter extends BaseAdapter {


		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			//根据context上下文加载布局，这里即RewardActivity本身
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Relies on data being non-null, which holds because the adapter is created only after
		 * data is set.
		 */
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.
			//在此适配器中所代表的数据集中的条目数
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the data set.
			//获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.
			//获取在列表中与指定索引对应的行id
			return position;
		}

		//Get a View that displays the data at the specified position in the data set.
		//获取一个在数据集中指定索引的视图来显示数据

		//如果缓存convertView为空，则需要创建View
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the cached
			// holder is reused.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.reward_list, null);
				holder.tvrk_short_date = (TextView) convertView.findViewById(R.id.tvrk_short_date);
				holder.tvallSalesReward = (TextView) convertView.findViewById(R.id.tvallSalesReward);
				holder.tvallBarCount = (TextView) convertView.findViewById(R.id.tvallBarCount);
				holder.tvallSignedReward = (TextView) convertView.findViewById(R.id.tvallSignedReward);
				holder.tvpercent = (TextView) convertView.findViewById(R.id.tvpercent);
				holder.tvallBarCount2 = (TextView) convertView.findViewById(R.id.tvallBarCount2);
				holder.tvcontractCount = (TextView) convertView.findViewById(R.id.tvcontractCount);
				holder.tvallReward = (TextView) convertView.findViewById(R.id.tvallReward);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.reward_button = (LinearLayout) convertView.findViewById(R.id.reward_button);
				holder.signed_button = (LinearLayout) convertView.findViewById(R.id.signed_button);
				holder.laysignedreward = (LinearLayout) convertView.findViewById(R.id.laysignedreward);
				holder.laynosigned = (LinearLayout) convertView.findViewById(R.id.laynosigned);
				holder.tvlingshou = (TextView) convertView.findViewById(R.id.tvlingshou);
				holder.nosigned_button = (LinearLayout) convertView.findViewById(R.id.nosigned_button);
				holder.tvpaySale = (TextView) convertView.findViewById(R.id.tvpaySale);
				holder.tvpaySigned = (TextView) convertView.findViewById(R.id.tvpaySigned);

				//为view设置标签
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String allSalesReward = (String) data.get(position).get("allSalesReward");
			String allSignedReward = (String) data.get(position).get("allSignedReward");
			String allBarCount = (String) data.get(position).get("allBarCount");
			String allBarCount2 = (String) data.get(position).get("allBarCount2");
			String contractCount = (String) data.get(position).get("contractCount");
			String allReward = (String) data.get(position).get("allReward");
			String pay_statusSale = (String) data.get(position).get("pay_statusSale");
			String pay_statusSigned = (String) data.get(position).get("pay_statusSigned");
			final String short_date = (String) data.get(position).get("rk_short_date");

			holder.tvrk_short_date.setText(short_date);
			holder.tvallSalesReward.setText("¥" + allSalesReward + ".00");
			holder.tvallBarCount.setText("销量：" + allBarCount + "条");
			holder.tvallReward.setText("¥" + allReward + ".00");
			holder.tvpaySale.setText("未付款");
			// Only "1" counts as paid. Any other value, including the "" of a missing signed
			// entry, shows unpaid.
			if(pay_statusSale.equals("1")){
				holder.tvpaySale.setText("已付款");
			}
			holder.tvpaySigned.setText("未付款");
			if(pay_statusSigned.equals("1")){
				holder.tvpaySigned.setText("已付款");
			}
			// Empty strings here come from an empty signed array, so the signed layout is hidden
			// and the unsigned actions are wired instead.
			if (allBarCount2.equals("") || contractCount.equals(""))
			{
				holder.laysignedreward.setVisibility(View.GONE);
				// Handled by the tvlingshou case in the activity's onClick.
				holder.tvlingshou.setOnClickListener(RewardActivity.this);
				holder.nosigned_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intentSignedButton = new Intent();
						intentSignedButton.setClass(RewardActivity.this, ToSignedActivity.class);
						startActivity(intentSignedButton);
					}
				});
			} else {

				holder.tvallSignedReward.setText("¥" + allSignedReward + ".00");
				holder.tvallBarCount2.setText(allBarCount2 + "条");
				holder.tvcontractCount.setText("月最低售卖" + contractCount + "条");

				// The percentage is truncated: 45 sold of a 60 minimum gives 75%. A "0"
				// contractCount sets no minimum, so it shows 100%.
				double signedCount = Double.parseDouble(allBarCount2);
				double minimumCount = Double.parseDouble(contractCount);
				double percent = minimumCount == 0 ? 100 : (signedCount / minimumCount) * 100;
				int percentbar = (int) percent;
				holder.tvpercent.setText(String.valueOf(percentbar) + "%");
				// The value goes above 100 when more than the monthly minimum was sold.
				holder.progressBar.setProgress(percentbar);

				holder.laynosigned.setVisibility(View.GONE);

				holder.signed_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intentSigned = new Intent();
						// The row's date is passed as both ends so that the detail screen covers
						// that single period.
						intentSigned.putExtra("sDate", short_date);
						intentSigned.putExtra("eDate", short_date);
						intentSigned.setClass(RewardActivity.this, SignedRewardActivity.class);
						startActivity(intentSigned);
					}
				});
			}
			// Wired on every row whatever its signed state, and set again each time the row is
			// bound, so a recycled view gets the current row's date.
			holder.reward_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intentSale = new Intent();
					intentSale.putExtra("sDate", short_date);
					intentSale.putExtra("eDate", short_date);
					intentSale.setClass(RewardActivity.this, SaleRewardActivity.class);
					startActivity(intentSale);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's views in its tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tvrk_short_date;
		public TextView tvallBarCount;
		public TextView tvallSalesReward;
		public TextView tvallSignedReward;
		public TextView tvcontractCount;
		public TextView tvallBarCount2;
		public TextView tvallReward;
		public TextView tvlingshou;
		public TextView tvpercent;
		public TextView tvpaySale;
		public TextView tvpaySigned;
		public ProgressBar progressBar;
		public LinearLayout reward_button;
		public LinearLayout signed_button;
		public LinearLayout laysignedreward;
		public LinearLayout laynosigned;
		public LinearLayout nosigned_button;
	}
}
