/*
 * Shows an image preview whose mode comes from the launching intent. The "tag" extra picks a
 * single local file, a single URL or a paged list, "path" gives the image source, "flag" decides
 * whether the right title button starts with the delete label, and "act" names the class used to
 * build the result intent. onCreate reads these extras and then calls initView before initData,
 * because initData uses the views that initView finds. Both single-image loaders use Picasso with
 * a shared width-limiting transformation, which reads its target view from the imageview field
 * they set first.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {
	private TextView title,title_right;
	private RelativeLayout maintitle;
	/**
	 * tag and path are replaced in onCreate by getStringExtra, which returns null for an absent
	 * extra, so the launching intent must supply "tag" before initData calls tag.equals.
	 */
	private String tag = "",path="",activityname;
	private PhotoView img_photo;
	private PhotoViewAttacher mAttacher;
	private CheckBox box_img;
	// 轮播
	private ViewPager viewPager;
	/**
	 * Holds the pages for list mode; the adapter keeps this same list instance, and onDestroy uses
	 * its size to decide which views to release.
	 */
	private List<ImageView> listview = new ArrayList<ImageView>();
	/**
	 * Index of the selected page, kept current by MyPageChangeListener.
	 */
	private int posin = 0;
	Gson gson  = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		title = getTe(R.id.title_text);
		title_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText("预览");
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		
		String flag = getIntent().getStringExtra("flag");
		title_right = getTe(R.id.title_you);
		title_right.setText("");
		// The isEmpty check runs first so that a missing "flag" extra never reaches equals.
		if(!TextUtils.isEmpty(flag)&&flag.equals("flag")){
			title_right.setText("删除");
		}	
		title_right.setOnClickListener(onclick);

		path = getIntent().getStringExtra("path");
		tag = getIntent().getStringExtra("tag");
		activityname = getIntent().getStringExtra("act");
		
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An empty page list means a single-image mode was shown, so only img_photo can hold a
		// drawable.
		if (listview.size() > 0) {
			for (int i = 0; i < listview.size(); i++) {
				Drawable d =listview.get(i).getDrawable();
				if(d!=null){
					// Clearing the callback stops each drawable from keeping a reference to its
					// view after the activity is gone.
					d.setCallback(null);
				}				
			}
		} else {
			Drawable d =img_photo.getDrawable();
			if(d!=null){
				d.setCallback(null);
			}			
		}
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(view==title_right){
				
				try {
					//保存到本地
					if(title_right.getText().toString().equals("保存到本地")){
						String pathtu = CommonClass.getTuPianPath()+File.separator+CommonClass.getDateTime2();
					}else if(title_right.getText().toString().equals("删除")){
					}else{
						// The "act" extra is resolved with Class.forName, so an unknown name
						// throws ClassNotFoundException, which is caught below, and the activity
						// stays open with no result set.
						Intent intent = new Intent(PhotoViewActivity.this,Class.forName(activityname));						
						setResult(RESULT_OK, intent);
	   					finish();
					}
				}  
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		img_photo = (PhotoView) findViewById(R.id.img_photo);
		box_img = getBox(R.id.box_img);
		box_img.setChecked(true);
		box_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
	}

	private void initData() {
		// A tag other than the three handled here leaves every view with its layout visibility.
		if (tag.equals("file")) {
			viewPager.setVisibility(View.GONE);
			box_img.setVisibility(View.GONE);
			title_right.setVisibility(View.GONE);
			img_photo.setVisibility(View.VISIBLE);
			withpath(PhotoViewActivity.this, path, img_photo);
			// The attacher is created right after the load is queued and adds pinch zoom to
			// img_photo.
			mAttacher = new PhotoViewAttacher(img_photo);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else if (tag.equals("http")) {
			box_img.setVisibility(View.GONE);
			title_right.setText("保存到本地");
			title_right.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			img_photo.setVisibility(View.VISIBLE);
			withhttp(PhotoViewActivity.this, path, img_photo);
			mAttacher = new PhotoViewAttacher(img_photo);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}else if(tag.equals("list")){
			title_right.setVisibility(View.VISIBLE);
			box_img.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			img_photo.setVisibility(View.GONE);
			viewPager.setFocusable(true);
			// 得到一个滑动条,首先是UI而已，一个包含图片的容器
			viewPager.setAdapter(new MyPagerAdapter(listview));
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			// The title shows the first page over the total, e.g. "1/3" for three pages.
			title.setText("1/" + listview.size());

			
		}
	}

	private Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
		    // The width comes from the view passed last to withhttp or withpath, so images are
		    // only shrunk: a 2000x1000 source with a 500-pixel target gives a ratio of 0.5 and a
		    // 500x250 result, while a narrower source is returned unchanged.
		    int targetWidth = imageview.getWidth();
		    if(source.getWidth()==0){
		    	return source;
		    }
		    if(source.getWidth()<targetWidth){
		    	return source;
		    }
		     // 这是如果大于目标图
		    double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
		    int height = (int) (targetWidth * aspectRatio);
		    // A view not laid out yet has width 0, which makes height 0, so the source is returned
		    // as it is.
		    if (height != 0 && targetWidth != 0) {
		        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, height, false);
		        // createScaledBitmap may return the source itself when the size already matches,
		        // and recycling it then would destroy the returned bitmap.
		        if (result != source) {
		            source.recycle();
		        }
		        return result;
		    } else {
		        return source;
		    }
		}
		@Override
		public String key() {
			return "transformation desiredWidth";
		}
	};
	private ImageView imageview;
	
 	private void withhttp(Context context,String url,final ImageView imageview){
		this.imageview = imageview;
		// The request is tagged with the tag string, is decoded as RGB_565 at two bytes per pixel,
		// and neither reads from nor writes to Picasso's memory cache.
		Picasso.with(context)
		 .load(url).transform(transformation)
		 .tag(tag)
		 .config(Bitmap.Config.RGB_565)  
		 .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
	     .placeholder(R.drawable.icon_stub)
	     .error(R.drawable.icon_error)	    
	    .into(imageview);
	}
	/**
	 * Same pipeline as withhttp but reads the image from a File built from path, and its request
	 * carries no tag.
	 */
	private void withpath(Context context,String url,final ImageView imageview){
		this.imageview = imageview;
		Picasso.with(context)
		 .load(new File(url)).transform(transformation)
		 .config(Bitmap.Config.RGB_565)  
		 .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
	     .placeholder(R.drawable.icon_stub)
	     .error(R.drawable.icon_error)	    
	    .into(imageview);
	}	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		public MyPageChangeListener() {

		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {			
			// posin changes only when position falls inside the list's bounds.
			for (int i = 0; i < listview.size(); i++) {
				if (i == position) {
					posin = position;
				}
			}
		}

	}

	class MyPagerAdapter extends PagerAdapter {
		private List<ImageView> mList;
		public MyPagerAdapter(List<ImageView> list) {
			this.mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mList.get(position));
			// It returns the same view it added, since mList and listview are one instance, so the
			// identity check in isViewFromObject matches each page.
			return listview.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}	
}
