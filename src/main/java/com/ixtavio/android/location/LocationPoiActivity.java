/*
 * Lets the user pick their current position or a nearby point of interest and returns it to the
 * caller. onCreate wires up the views and the map, and then doLocate requests a fix. The location
 * callback stores the fix in currentLocation, stops locating and runs a POI search in a circle
 * around it. onPoiSearched turns the matching reply into list rows with the fix first, and tapping
 * a row sends a LocationResult back under SELECT_LOCATION with RESULT_OK. currentLocation, query
 * and the progress dialog are shared by these steps, so a fix must arrive before any search can
 * run.
 */
package com.ixtavio.android.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixtavio.android.R;
import com.ixtavio.android.location.LocationAdapter.LocationListItem;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 选择当前位置附近的POI
 */
public class LocationPoiActivity extends Activity implements
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener {
	/**
	 * This is the Intent extra key under which the chosen LocationResult is returned.
	 */
	public static String SELECT_LOCATION = "SelectLocation";
	public static String POI_RADIUS = "PoiRadius";
	
	@InjectView(R.id.header_title)
	TextView headerTitle;
	@InjectView(R.id.header_left_btn)
	Button headerLeftBtn;
	@InjectView(R.id.header_right_btn)
	Button headerRightBtn;

	private List<PoiItem> poiItems;// poi数据
	private PoiResult poiResult; // poi返回的结果
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private Marker currentMarker;
	private ProgressDialog progDialog = null;// 进度框
	private AMap aMap;
	private MapView mapView;
	private TextView promptView;
	private String deepType = "";
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private MyLocationListener locationResultListener;
	private LocationResult currentLocation;
	private List<LocationListItem> locationListItems;
	private ListView listView;
	private LocationAdapter adapter;
	private MyLocationSource myLocationSource = new MyLocationSource();
	private View emptyView;
	private TextView emptyText;
	private int defaultPoiRadius = 100;
	private int defaultPoiRadius2 = 300;
	private int defaultPoiRadius3 = 500;
	private int defaultPioRadius4 = 2000;
	/**
	 * Starts at 300 m, but init() switches it to 2000 m, and nothing else here changes it
	 * afterwards.
	 */
	private int poiRadius = defaultPoiRadius2;// 默认半径范围，单位：米
	private long checkinTime;
	private boolean isPoiLocate = false;
	/**
	 * Only page 0 is ever requested, so at most this many POIs reach the list per search.
	 */
	private int pageSize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_poi);
		ButterKnife.inject(this);
		mapView = (MapView) findViewById(R.id.map);
		// The map view gets the saved state before init() asks it for the map.
		mapView.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化界面并开始定位
	 */
	private void init() {
		promptView = (TextView)findViewById(R.id.prompt_text);
		locationResultListener = new MyLocationListener();
		listView = (ListView) findViewById(R.id.lv_location_poi);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions line up with locationListItems because the adapter holds a copy of the
				// same items in the same order, and no header rows are added.
				if (locationListItems == null || locationListItems.size() <= 0 ) {
					return;
				}
				if (locationListItems.get(position) == null) {
					return;
				}
				LocationResult result = new LocationResult();
				result.isSucceed = true;
				result.msg = "成功";
				result.msgCode = 0;
				// Without a point, latitude and longitude stay at 0.0.
				if (locationListItems.get(position).latlongPoint != null) {
					result.latitude = locationListItems.get(position).latlongPoint.getLatitude();
					result.longitude = locationListItems.get(position).latlongPoint.getLongitude();
				}
				
				// Title and subtitle are joined with a space. Title A with subtitle B gives "A B",
				// an empty title with B gives " B", and if both are empty the result is an empty
				// string.
				String address = "";
				if (!TextUtils.isEmpty(locationListItems.get(position).locationTitle)) {
					address = locationListItems.get(position).locationTitle;
				}
				if (!TextUtils.isEmpty(locationListItems.get(position).locationSubtitle)) {
					address += " " + locationListItems.get(position).locationSubtitle;
				}
				result.location = address;
				result.city = locationListItems.get(position).city;
				result.locationTimestamp = checkinTime;
				// The result travels as a Serializable extra, which LocationResult supports by
				// implementing Serializable.
				setResult(RESULT_OK,
						new Intent().putExtra(SELECT_LOCATION, result));
				finish();
			}
		});
		((TextView) findViewById(R.id.header_title)).setText("当前位置");
		headerLeftBtn.setVisibility(View.VISIBLE);
		headerLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		findViewById(R.id.header_right_btn).setVisibility(View.INVISIBLE);
		
		emptyView = findViewById(R.id.empty_view);
		emptyText = (TextView) findViewById(R.id.empty_tv);
		findViewById(R.id.empty_view).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty view retries locating, and a successful fix then runs the
				// search again.
				startLocate(true);
				
			}
		});
		
		// The empty view stays attached until the first non-empty POI reply detaches it in
		// refreshLocationList.
		listView.setEmptyView(emptyView);
		
		if (locationListItems == null) {
			locationListItems = new ArrayList<LocationListItem>();
		}
		initMap();
		currentLocation = null;
		startLocate(true);
		// Overrides the 300 m default, so searches from this screen use a 2000 m radius.
		poiRadius = defaultPioRadius4;
		
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// Guarded so that the listeners and the location source are set up only once per map
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setCurrentMarker(LocationResult locationResult) {
		if (locationResult != null) {
			// Centres the camera on the fix at zoom 16 with a 30 degree tilt and no rotation, then
			// adds a marker titled with the address. Each call adds another marker.
			LatLng latLng = new LatLng(locationResult.latitude, locationResult.longitude);
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latLng, 16f, 30f, 0)); // 定义地图状态
			aMap.moveCamera(cameraUpdate); // 改变地图状态
			currentMarker = aMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_mark))
			.position(latLng).title(locationResult.location));
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
		aMap.setLocationSource(myLocationSource);// 设置定位资源
		// 设置定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationEnabled(true);
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// One dialog is created lazily and reused for both locating and searching.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索中");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are removed and the dialog is closed before the map view is destroyed.
		stopLocate();
		dissmissProgressDialog();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called here, and the key event is still passed on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		doSearchQuery(currentLocation);
	}
	/**
	 * Needs a non-null result. The no-argument form passes currentLocation, which is only set by a
	 * location callback with an address.
	 */
	protected void doSearchQuery(LocationResult result) {
		showProgressDialog();// 显示进度框
		LatLonPoint lp = new LatLonPoint(result.latitude,
				result.longitude);
		String city = result.city;
		aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
		// Replacing query here makes onPoiSearched ignore any late reply to an earlier search,
		// because it only accepts a result whose query equals this one.
		currentPage = 0;
		query = new PoiSearch.Query("", deepType, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, poiRadius, true));
			// 设置搜索区域为以lp点为圆心，其周围poiRadius米范围
			// 区域，boolean参数表示是不是距离由近到远排列
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// The radius prompt is hidden on every reply and is shown again only when
		// refreshLocationList builds rows.
		promptView.setVisibility(View.GONE);
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				dissmissProgressDialog();
				if (result.getQuery().equals(query)) {// 是否是同一条
					
					poiResult = result;
					// 取得第一页的poiitem数据，页数从数字0开始
					poiItems = poiResult.getPois();
					// An empty page leaves the rows unchanged and puts the failure text into the
					// empty view.
					if (poiItems == null || poiItems.size() <= 0) {
						dissmissProgressDialog();
						emptyText.setText(getString(R.string.location_failed));
					} else {
						refreshLocationList(poiItems);
					}
				}
			} else {
				dissmissProgressDialog();
			}
		} else if (rcode == 27) {
			// Codes 27 and 32 and any other nonzero code are all handled the same way: the dialog
			// is closed, the failure text is set and a network error toast is shown.
			dissmissProgressDialog();
			emptyText.setText(getString(R.string.location_failed));
			ToastUtil.showLongToast(LocationPoiActivity.this,
					getString(R.string.no_net_error));
		} else if (rcode == 32) {
			dissmissProgressDialog();
			emptyText.setText(getString(R.string.location_failed));
			ToastUtil.showLongToast(LocationPoiActivity.this,
					getString(R.string.no_net_error));
		} else {
			dissmissProgressDialog();
			emptyText.setText(getString(R.string.location_failed));
			// 未知错误
			ToastUtil.showLongToast(LocationPoiActivity.this,
					getString(R.string.no_net_error));
		}
	}

	/**
	 * 刷新位置信息
	 * 
	 */
	private void refreshLocationList(List<PoiItem> poiItems) {
		
		// Detached and hidden so the empty view doesn't show over the rebuilt list.
		listView.setEmptyView(null);
		emptyView.setVisibility(View.GONE);
		if (locationListItems == null) {
			locationListItems = new ArrayList<LocationListItem>();
		}
		// The list is rebuilt from scratch on each accepted reply, so rows never pile up across
		// searches.
		locationListItems.clear();
		// 第一条数据肯定是当前位置
		LocationListItem currentItem = new LocationListItem();
		currentItem.locationTitle = currentLocation.location;
		currentItem.latlongPoint = new LatLonPoint(currentLocation.latitude,
				currentLocation.longitude);
		currentItem.isSelected = false;
		currentItem.city = currentLocation.city;
		currentItem.locationSubtitle = "当前位置";
		locationListItems.add(currentItem);
		
		// A POI whose title and coordinates match the fix exactly is not listed a second time;
		// instead, its snippet becomes row 0's subtitle. For example, 20 POIs with one match give
		// 20 rows: the fix plus 19 POIs.
		for (PoiItem item : poiItems) {
			if (isSameLocation(currentLocation, item)) {
				locationListItems.get(0).locationSubtitle = item.getSnippet();
			} else {
				LocationListItem poiItem = new LocationListItem();
				poiItem.locationTitle = item.getTitle();
				poiItem.locationSubtitle = item.getSnippet();
				poiItem.latlongPoint = item.getLatLonPoint();
				poiItem.isSelected = false;
				// The city falls back to the city code when the name is empty, just as it does for
				// the fix.
				poiItem.city = TextUtils.isEmpty(item.getCityName()) ? item.getCityCode() : item.getCityName();
				locationListItems.add(poiItem);
			}
		}
		
		promptView.setVisibility(View.VISIBLE);
		promptView.setText("周边"+poiRadius+"米以内(请选择大厦名等具体地址)");
		
		setCurrentMarker(currentLocation);
		
		// The adapter is created once, and later searches refill it through setData, which copies
		// the items.
		if (adapter == null) {
			adapter = new LocationAdapter(LocationPoiActivity.this, locationListItems);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(locationListItems);
		}
		findViewById(R.id.map).invalidate();
		
		
	}



	private boolean isSameLocation(LocationResult currentItem,
			PoiItem poi) {
		// currentItem.location is non-null here because currentLocation is only assigned from
		// fixes that have a non-empty address. The coordinates must be exactly equal as doubles,
		// so any difference counts as a different place.
		return currentItem.location.equals(poi.getTitle())
				&& poi.getLatLonPoint() != null
				&& currentItem.latitude == poi.getLatLonPoint().getLatitude()
				&& currentItem.longitude == poi.getLatLonPoint().getLongitude();
	}

	/**
	 * POI详情查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rcode) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker click handling in place.
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	private class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Closes the dialog that doLocate showed, on every callback, whether or not it
			// succeeded.
			dissmissProgressDialog();
			// A fix is used only if it carries a non-empty address, because that address becomes
			// row 0's title and the key for matching POIs.
			if (amapLocation != null
					&& !TextUtils.isEmpty(amapLocation.getAddress())) {
				LocationResult result = new LocationResult();
				result.latitude = amapLocation.getLatitude();// 位置纬度
				result.longitude = amapLocation.getLongitude();// 位置经度
				result.location = amapLocation.getAddress();// 位置名称
				result.city = TextUtils.isEmpty(amapLocation.getCity())? amapLocation.getCityCode() : amapLocation.getCity();
				// With no exception object, 31 is passed, which addErrorMsg maps to msgCode 4 with
				// isSucceed false. These fields do not stop the search below.
				if (amapLocation.getAMapException() != null) {
					addErrorMsg(result,
							amapLocation.getAMapException().getErrorCode());// 错误代码，0为成功
				} else {
					addErrorMsg(result, 31);
				}
				// This must be set before doSearchQuery(), which reads it, and before
				// refreshLocationList later uses it for row 0.
				currentLocation = result;
				doSearchQuery();
				setCurrentMarker(result);
			} else {
				emptyText.setText(getString(R.string.location_failed));
				// Re-attaches the empty view so the failure text shows even if an earlier search
				// had detached it.
				listView.setEmptyView(emptyView);
				if (amapLocation != null && amapLocation.getAMapException() != null) {
					ToastUtil.showLongToast(LocationPoiActivity.this, "定位失败，请检查定位权限是否被禁止！");
				}
				
			}
			
			// Only one callback per request is handled: updates are removed and the manager is
			// destroyed right after it, so the next locate fetches a new manager.
			stopLocate();

		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	}

	/**
	 * 定位结果
	 */
	public static class LocationResult implements Serializable {
		public double latitude;
		public double longitude;
		public String location;
		/** 当前所在城市 **/
		public String city;
		/** 定位是否成功 **/
		@JsonIgnore
		public boolean isSucceed;
		/** 定位结果消息 **/
		@JsonIgnore
		public String msg;
		/**
		 * Stays -1 until it is assigned, which happens when a row tap copies checkinTime into it.
		 */
		public long locationTimestamp = -1;
		/** 定位结果返回码 **/
		@JsonIgnore
		public int msgCode = 0;
	}

	public class MyLocationSource implements LocationSource {

		@Override
		public void activate(OnLocationChangedListener listener) {
			// Keeps the listener the map hands over. deactivate leaves it in place.
			mListener = listener;
		}

		@Override
		public void deactivate() {
		};
	}

	public void startLocate(boolean isPoiLocate) {
		doLocate(isPoiLocate);
	}

	public void startLocate() {
		doLocate(false);
	}

	private void doLocate(boolean isPoi2Locate) {
		// With no connection, this shows a toast and returns before any request is made, so no
		// dialog appears and the empty text stays as it was.
		if (!NetworkStateUtil.isConnectionAvailable(LocationPoiActivity.this)) {
			ToastUtil.showLongToast(this, getString(R.string.no_net_error));
			return;
		}
		isPoiLocate = isPoi2Locate;
		initLocation();
		mAMapLocationManager.requestLocationData("lbs", -1, 10, locationResultListener);
		emptyText.setText("正在定位中，请稍候...");
		showProgressDialog();
	}

	public void stopLocate() {
		// The null check makes every call after the first do nothing until a new manager exists.
		// Both the callback and onDestroy call this method.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(locationResultListener);// 移除定位请求
			mAMapLocationManager.destroy();// 销毁定位
			mAMapLocationManager = null;
		}
	}

	/**
	 * 初始化定位
	 * 
	 */
	private void initLocation() {
		// A new manager is fetched only after stopLocate has cleared the previous one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
	}

	

	/***
	 * 添加错误信息
	 * 
	 * @param locationResult
	 *            处理的结果
	 * @param errorType
	 *            当前类型
	 * @see com.amap.api.location.AMapLocation
	 */
	private void addErrorMsg(LocationResult locationResult, int errorType) {
		
		// Maps the error code to msgCode: 0 gives 0, 21 to 25 give 1, 32 gives 3, and 26 to 31 or
		// any other value give 4. Only 0 sets isSucceed to true. For example, 23 gives msgCode 1
		// with the failure message.
		if (errorType == 0) {
			locationResult.msgCode = 0;
			locationResult.msg = "成功";
			locationResult.isSucceed = true;
		} else if ((errorType >= 21 && errorType <= 25)) {
			locationResult.msgCode = 1;
			locationResult.msg = "获取地理位置失败";
			locationResult.isSucceed = false;
		} else if (errorType == 32) {
			locationResult.msgCode = 3;
			locationResult.msg = "没有获取地理位置的权限";
			locationResult.isSucceed = false;
		} else if ((errorType >= 26 && errorType <= 31)) {
			locationResult.msgCode = 4;
			locationResult.msg = getResources().getString(
					R.string.no_net_error);
			locationResult.isSucceed = false;
		} else {
			locationResult.msgCode = 4;
			locationResult.msg = getResources().getString(
					R.string.no_net_error);
			locationResult.isSucceed = false;
		}

	}
	
}
