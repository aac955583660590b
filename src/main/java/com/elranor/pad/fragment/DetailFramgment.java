/*
 * Fills the "详情" tab of a movie's detail page. onCreateView inflates the header layout and caches
 * its text views. processData then writes each field with its label, using a fallback for null or
 * empty values. When the item has no contentId, the host activity is closed instead. processData
 * needs the views, so it must run after onCreateView.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elranor.pad.R;
import com.elranor.pad.domain.MovieDetailVo;
import com.elranor.pad.util.CommonUtil;

/**
 * “详情”tab模块
 */
public class DetailFramgment extends Fragment {
	private  MovieDetailVo movieDetailVo;
	
	private TextView movie_classify_text;
	private TextView movie_role_text;
	private TextView movie_director_text;
	private TextView movie_year_text;
	private TextView movie_time_text;
	private TextView movie_num_text;
	private TextView movie_introduce_message;
	
	private Activity activity;
	
	
	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root drops the layout's own root layout parameters; the fragment's
		// container decides the sizing.
		View headerView = inflater.inflate(R.layout.item_detail_header,
				null, false);
		findViewById(headerView);
		return headerView;
	}
	
	private void findViewById(View header) {
		movie_classify_text=(TextView) header.findViewById(R.id.movie_classify_text);
		movie_role_text=(TextView) header.findViewById(R.id.movie_role_text);
		movie_director_text=(TextView) header.findViewById(R.id.movie_director_text);
		movie_year_text=(TextView) header.findViewById(R.id.movie_year_text);
		movie_time_text=(TextView) header.findViewById(R.id.movie_time_text);
		movie_num_text=(TextView) header.findViewById(R.id.movie_num_text);
		movie_introduce_message=(TextView) header.findViewById(R.id.movie_introduce_message);
	}

	/**
	 * 填充数据
	 */
	public void processData(MovieDetailVo detailVo) {
		// A null contentId shows a toast, finishes the activity and returns before any view is
		// touched.
		this.movieDetailVo=detailVo;
		if(movieDetailVo.getContentId()==null){
			CommonUtil.showToast(activity, "对不起，您的节目不存在", Toast.LENGTH_LONG);
			activity.finish();
			return;
		}

		String oneSortType = detailVo.getOneSortType();
		
		String movieType = detailVo.getOwnerType();
		
		// Null and empty values both show the "未知" fallback; the same rule holds for role,
		// director, year and duration.
		if(movieType==null||"".equals(movieType)){
			movie_classify_text.setText("类型：未知");
		}else{
			movie_classify_text.setText("类型："+movieType);
		}
		
		String movieRole = detailVo.getLeadingRole();
		
		if(movieRole==null||"".equals(movieRole)){
			movie_role_text.setText("主演：未知");
		}else{
			movie_role_text.setText("主演："+movieRole);
		}
		
		String movieDirector = detailVo.getDirector();
		
		if(movieDirector==null||"".equals(movieDirector)){
			movie_director_text.setText("导演：未知");
		}else{
			movie_director_text.setText("导演："+movieDirector);
		}
		
		String movieYear = detailVo.getDateProduce();
		
		if(movieYear==null||"".equals(movieYear)){
			movie_year_text.setText("年代：未知");
		}else{
			movie_year_text.setText("年代："+movieYear);
		}
		
		String movieTime = detailVo.getPlayTime();
		
		if(movieTime==null||"".equals(movieTime)){
			movie_time_text.setText("时长：未知");
		}else{
			movie_time_text.setText("时长："+movieTime);
		}
		
		String movieNum = detailVo.getAllColl();
		
		// The episode text is shown exactly as received, including its own label. It is hidden
		// when null or exactly equal to "集数：1集".
		if(movieDetailVo!=null&&movieNum!=null&&!movieNum.equals("集数：1集")){
			movie_num_text.setVisibility(View.VISIBLE);
			movie_num_text.setText(movieNum);
		}else{
			movie_num_text.setVisibility(View.GONE);
		}
		
		String movieIntroduce = detailVo.getIntroduce();
		// Any non-empty introduction is shown unchanged whatever its length; only null or empty
		// text gets the placeholder.
		if(movieIntroduce!=null){
			if(movieIntroduce.length()>100){
				movie_introduce_message.setText(movieIntroduce);
			}else{
				if("".equals(movieIntroduce)){
					movie_introduce_message.setText("   本片暂无介绍。");
				}else{
					movie_introduce_message.setText(movieIntroduce);
				}
			}
		}else{
			movie_introduce_message.setText("   本片暂无介绍。");
		}
	}
	
		private Handler mHandler = new Handler() {


	};

}
