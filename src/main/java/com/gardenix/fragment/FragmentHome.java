/*
 * Builds the home screen: an auto-rotating banner, a line of article titles, paged grids of
 * recommended courses and organizations, one advertisement image, and shortcut buttons to a map
 * page and the course list. onActivityCreated sizes the two grid containers from the screen width,
 * wires the buttons and starts GetListTask. That task makes five requests in turn and posts each
 * result to this class's handler under its own WHAT_SUCCESS code. The handler fills the matching
 * section; each grid section is split into pages, handed to the host MainActivity and shown by a
 * ViewPagerFragment committed into its container. Request errors go through the base class's toast
 * handler instead.
 */
package com.gardenix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.activity.BaseActivity;
import com.gardenix.activity.CourseListActivity;
import com.gardenix.activity.MainActivity;
import com.gardenix.activity.WebActivity;
import com.gardenix.adapter.BannerAdapter;
import com.gardenix.adapter.CourseAdapter;
import com.gardenix.adapter.OrgAdapter;
import com.gardenix.api.model.Adv;
import com.gardenix.api.model.Article;
import com.gardenix.api.model.Banner;
import com.gardenix.api.model.Goods;
import com.gardenix.api.model.Organization;
import com.gardenix.api.model.User;
import com.gardenix.api.service.HomeService;
import com.gardenix.api.serviceImpl.HomeServiceImpl;
import com.gardenix.custom.NoScrollGridView;
import com.gardenix.util.Config;
import com.gardenix.util.DeviceUtils;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.widget.CircleFlowIndicator;
import com.gardenix.widget.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentHome extends BaseFragment {
	//GridView的列数
	private int columns1 = 3;
	private int columns2 = 2;
	
	/**
	 * Items per page, kept as float so list.size() / size divides in floating point before
	 * Math.ceil: 14 courses give 14 / 6.0 = 2.33, rounded up to 3 pages, where integer division
	 * would give 2 and drop the last two items.
	 */
	public static final float APP_PAGE_SIZE1 = 6.0f;
	public static final float APP_PAGE_SIZE2 = 4.0f;
	
	private TextView map_btn, more_course_tv, more_organization_tv;
	private TextView ad_tv;
	private RelativeLayout search_btn;
	private BannerAdapter bannerAdapter;
	private ImageView hf_iv;
	private FragmentManager mFragmentManager;
	private LinearLayout fragment_container, fragment_container2;
	
	/**
	 * Created in onActivityCreated; initCourse and initOrganization rely on it for dp conversion,
	 * and they only run from handler messages posted by the task started after it is set.
	 */
	private DeviceUtils du;
	
	private ViewFlow viewflow;
	private CircleFlowIndicator indicator;
	
	//登录用户
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the hosting activity's fragment manager, which the course and organization
		// ViewPagerFragments are committed through.
		mFragmentManager = getFragmentManager();
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the whole layout while the fragment is marked as not menu-visible; getView is null
		// before onCreateView, hence the check.
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
		
        viewflow = (ViewFlow) view.findViewById(R.id.viewflow);
		indicator = (CircleFlowIndicator) view.findViewById(R.id.indicator);
		ad_tv = (TextView) view.findViewById(R.id.ad_tv);
		hf_iv = (ImageView) view.findViewById(R.id.hf_iv);
		map_btn = (TextView) view.findViewById(R.id.map_btn);
		more_course_tv = (TextView) view.findViewById(R.id.more_course_tv);
		more_organization_tv = (TextView) view.findViewById(R.id.more_organization_tv);
		search_btn = (RelativeLayout) view.findViewById(R.id.search_btn);
		fragment_container = (LinearLayout) view.findViewById(R.id.fragment);
		fragment_container2 = (LinearLayout) view.findViewById(R.id.fragment2);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(getActivity());
        // Loaded once here; its token is read later when a course grid item is tapped.
        user = sharedUserInfoService.LoadConfig();
        
		du = new DeviceUtils(getActivity());
		bannerAdapter = new BannerAdapter(getActivity(), options);
		viewflow.setAdapter(bannerAdapter);
		
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Heights scale with screen width: a 1080 px wide screen gives 1080 * 7 / 8 = 945 px;
		// multiplying first means integer division truncates only once.
		int containerHeight = du.getScreenWidth() * 7 / 8;
		containerParams.height = containerHeight;
		fragment_container.setLayoutParams(containerParams);
		
		LinearLayout.LayoutParams container2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Same rule with 13 / 29: 1080 * 13 = 14040, divided by 29 gives 484 px after truncation.
		int container2Height = du.getScreenWidth() * 13 / 29;
		container2Params.height = container2Height;
		fragment_container2.setLayoutParams(container2Params);
		
		map_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "我的地图");
				String url = "http://wap.course-portal.example/index.php?act=map";
				// The store_id parameter is appended with no value; the coordinates are read from
				// the static Config.X and Config.Y when the button is tapped.
				String fullUrl = url + "&store_id=" + "&x=" + Config.X + "&y=" + Config.Y;
				intent.putExtra("url", fullUrl);
				startActivity(intent);
			}
		});
		// Opens the same map page as map_btn, with the same title and parameters.
		more_organization_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "我的地图");
				String url = "http://wap.course-portal.example/index.php?act=map";
				String fullUrl = url + "&store_id=" + "&x=" + Config.X + "&y=" + Config.Y;
				intent.putExtra("url", fullUrl);
				startActivity(intent);
			}
		});
		// Both this link and search_btn open the course list with no extras, unlike the
		// organization grid, which passes a store_id.
		more_course_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CourseListActivity.class);
				startActivity(intent);
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CourseListActivity.class);
				startActivity(intent);
			}
		});
		
		//加载数据
		new GetListTask().execute();
	}

	/**
	 * Runs all five home requests on one worker thread and returns nothing; results reach the
	 * screen only through handler messages, so each section renders as soon as its request
	 * finishes, before onPostExecute.
	 */
	private class GetListTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            HomeService service = new HomeServiceImpl();
            
            // Each request has its own try block, so a failure here still lets articles, courses,
            // ads and organizations load; the error text goes to the base toast handler through
            // sendMsg.
            try {
                List<Banner> list = service.getBannerList();
                sendMsg2(WHAT_SUCCESS_BANNAER, list);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            try {
                List<Article> list = service.getArticleList();
                sendMsg2(WHAT_SUCCESS_ARTICLE, list);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            try {
                List<Goods> list = service.getTjkcList();
                sendMsg2(WHAT_SUCCESS_TJKC, list);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            
            try {
                List<Adv> list = service.getAdvList();
                sendMsg2(WHAT_SUCCESS_ADV, list);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            try {
                List<Organization> list = service.getTjjgList();
                sendMsg2(WHAT_SUCCESS_TJJG, list);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
                hideProgressDialog();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Runs once all five requests have finished, whether they succeeded or failed.
            hideProgressDialog();
        }
	}
	
	/**
	 * Shadows the base class field of the same name: sendMsg2 posts here while the inherited
	 * sendMsg still posts to the base handler, so the WHAT_SUCCESS codes and SHOW_MESSAGE are
	 * handled by different handlers. Messages are dropped once the fragment is no longer added.
	 */
	Handler myHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch(msg.what) {
            case WHAT_SUCCESS_BANNAER:
    			List<Banner> banners = (ArrayList<Banner>) msg.obj;
                // Appends to the adapter's data, then sets the side buffer to the banner count and
                // a 5000 ms switch interval before starting the rotation.
                bannerAdapter.mData.addAll(banners);
                viewflow.setmSideBuffer(banners.size());
        		viewflow.setFlowIndicator(indicator);
        		viewflow.setTimeSpan(5000);
        		viewflow.setSelection(0);
        		viewflow.startAutoFlowTimer(); // 启动自动播放
        		bannerAdapter.notifyDataSetChanged();
                break;
            case WHAT_SUCCESS_ARTICLE:
                List<Article> articles = (ArrayList<Article>) msg.obj;
                // Titles are joined with six spaces after each one, e.g. titles A and B become "A
                // B      ", shown as a single line in ad_tv.
                StringBuffer sb = new StringBuffer();
                for(Article article : articles) {
                	sb.append(article.getArticle_title());
                	sb.append("      ");
                }
                ad_tv.setText(sb.toString());
                break;
                
            case WHAT_SUCCESS_TJKC:
                List<Goods> goodsList = (ArrayList<Goods>) msg.obj;
                initCourse(goodsList);
                break;
                
            case WHAT_SUCCESS_ADV:
                List<Adv> advs = (ArrayList<Adv>) msg.obj;
                // Only the first advertisement's picture is used; an empty or null list leaves
                // hf_iv unchanged.
                if(advs != null && advs.size() > 0) {
                	String str = advs.get(0).getAdv_pic();
                	ImageLoader.getInstance().displayImage(str, hf_iv, options, new BaseActivity.AnimateFirstDisplayListener());
                }
                break;
                
            case WHAT_SUCCESS_TJJG:
                List<Organization> orgs = (ArrayList<Organization>) msg.obj;
                initOrganization(orgs);
                break;
			}
		}
	};
	
	/**
	 * Splits the recommended courses into pages of six in a three-column grid with zero spacing
	 * and padding; each page gets a CourseAdapter holding the full list plus its page index. An
	 * empty list yields zero pages but still commits a new ViewPagerFragment.
	 */
	public void initCourse(List<Goods> list) {
		int verticalSpacing = du.dp2xp(0);
		int horizontalSpacing = du.dp2xp(0);
		int left = du.dp2xp(0);
		int right = du.dp2xp(0);
		int topBottom = du.dp2xp(0);
		
		List<NoScrollGridView> gridList = new ArrayList<NoScrollGridView>();
        // E.g. 14 items give 3 pages, indices 0, 1 and 2, each its own grid view.
        int PageCount = (int) Math.ceil(list.size() / APP_PAGE_SIZE1);
        
        for (int page = 0; page < PageCount; page++) {
        	NoScrollGridView gridView = new NoScrollGridView(getActivity());
            gridView.setNumColumns(columns1);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setPadding(left, topBottom, right, topBottom);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setAdapter(new CourseAdapter(getActivity(), list, page, options));
            gridView.setOnItemClickListener(goodsGridItemClickListener);
            gridList.add(gridView);
        }
        ((MainActivity)getActivity()).setGridList(gridList);
        
        ViewPagerFragment fragment = new ViewPagerFragment();
        fragment.setAutoScroll(true);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.fragment, fragment, "kc_tag");
		// commitAllowingStateLoss lets the commit go through even when the message arrives after
		// the activity saved its state, at the cost of that transaction not being restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Same paging as initCourse but four organizations per page in two columns, with 10 dp spacing
	 * and 15 dp side padding, committed into the second container under its own tag; e.g. 9
	 * organizations give ceil(9 / 4.0) = 3 pages.
	 */
	public void initOrganization(List<Organization> list) {
		int verticalSpacing = du.dp2xp(10);
		int horizontalSpacing = du.dp2xp(10);
		int left = du.dp2xp(15);
		int right = du.dp2xp(15);
		int topBottom = du.dp2xp(10);
		
		List<NoScrollGridView> gridList = new ArrayList<NoScrollGridView>();
        int PageCount = (int) Math.ceil(list.size() / APP_PAGE_SIZE2);
        
        for (int page = 0; page < PageCount; page++) {
        	NoScrollGridView gridView = new NoScrollGridView(getActivity());
            gridView.setNumColumns(columns2);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setPadding(left, topBottom, right, topBottom);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setAdapter(new OrgAdapter(getActivity(), list, page, options));
            gridView.setOnItemClickListener(orgGridItemClickListener);
            gridList.add(gridView);
        }
        ((MainActivity)getActivity()).setGridList(gridList);
        
        ViewPagerFragment fragment = new ViewPagerFragment();
        fragment.setAutoScroll(true);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.fragment2, fragment, "jg_tag");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Works like the base sendMsg but targets this class's handler, which the base method cannot
	 * reach because field access is resolved by declared class.
	 */
	private void sendMsg2(int what, Object mess) {
		Message m = myHandler.obtainMessage();
		m.what = what;
		m.obj = mess;
		m.sendToTarget();
	}
	
	private AdapterView.OnItemClickListener goodsGridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position counts within the tapped page's grid, and that page's adapter maps it
			// to a Goods.
			Goods goods = (Goods) parent.getAdapter().getItem(position);
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", "课程详情");
			String url = "https://wap.course-portal.example/index.php?act=goods";
	        // The detail URL carries the goods id and the token of the user loaded in
	        // onActivityCreated.
	        String fullUrl = url + "&goods_id=" + goods.getGoods_id() + "&token=" + user.getToken();
	        intent.putExtra("url", fullUrl);
	        startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener orgGridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Organization org = (Organization) parent.getAdapter().getItem(position);
			Intent intent = new Intent(getActivity(), CourseListActivity.class);
			// Passes the organization's store_id to the course list activity.
			intent.putExtra("store_id", org.getStore_id());
			startActivity(intent);
		}
	};
	
	/**
	 * Message codes for the five home requests; they only need to differ from one another, since
	 * SHOW_MESSAGE goes to a different handler.
	 */
	public static final int WHAT_SUCCESS_BANNAER = 11;
    public static final int WHAT_SUCCESS_ARTICLE = 21;
    public static final int WHAT_SUCCESS_TJKC = 31;
    public static final int WHAT_SUCCESS_ADV = 41;
    public static final int WHAT_SUCCESS_TJJG = 51;
}
