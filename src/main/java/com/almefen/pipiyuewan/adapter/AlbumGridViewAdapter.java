/*
 * Backs a photo grid of up to eight cells: one cell per album picture plus a trailing add tile
 * while there are fewer than eight. A cell tap opens a zoom viewer at that index over the images
 * array of URLs, and a long press asks for confirmation, then removes the picture locally before
 * asking UserService to delete it. The images array mirrors imgUrls and is rebuilt in the
 * constructor and in notifyDataSetChanged, so code that changes the list must notify to keep the
 * viewer's URLs in step.
 */
package com.almefen.pipiyuewan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.AlbumItem;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.UserService;
import com.almefen.pipiyuewan.util.ImageUtil;
import com.almefen.pipiyuewan.util.PixelUtil;

import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;

	private List<AlbumItem> imgUrls;
	private View.OnClickListener uploaderListener;
	/**
	 * URL snapshot of imgUrls, handed to the zoom viewer.
	 */
	private String[] images;

	private WindowManager windowManager;
	private int width;

	private int fullWidth;
	private int fullHeith;

	public AlbumGridViewAdapter(Context context, WindowManager windowManager, List<AlbumItem> imgUrls, View.OnClickListener uploaderListener) {
		this.mContext = context;
		this.windowManager = windowManager;
		this.imgUrls = imgUrls;
		this.uploaderListener = uploaderListener;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Four square cells share the screen width after five 10dp gaps; with 1080 pixels and 30
		// pixels per 10dp that is (1080 - 150) / 4 = 232 pixels.
		this.width = (displayMetrics.widthPixels-PixelUtil.dp2Px(mContext,10)*5)/4;
		this.fullWidth = displayMetrics.widthPixels;
		this.fullHeith = displayMetrics.heightPixels;
		images = new String[imgUrls.size()];
		for (int i = 0; i < images.length; i ++) {
			images[i] = imgUrls.get(i).getUrl();
		}
	}

	@Override
	public int getCount() {
		// Three pictures give four cells, the last being the add tile; at eight or more pictures
		// the count stays at 8 and no add tile is shown.
		return imgUrls.size() < 8 ? imgUrls.size() + 1 : 8;
	}

	@Override
	public Object getItem(int position) {

		// Positions past the list, such as the add tile, have no item and return null.
		return position < imgUrls.size() ? imgUrls.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {

		images = new String[imgUrls.size()];
		for (int i = 0; i < images.length; i ++) {
			images[i] = imgUrls.get(i).getUrl();
		}

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new ImageView is built on every call and convertView is not reused, so each cell's
		// listeners match the position it was built for.
		ImageView iv = new ImageView(mContext);

		iv.setLayoutParams(new AbsListView.LayoutParams(width, width));
			// 如果是正常条目
			if (position < imgUrls.size()) {
				ImageUtil.loadImage(mContext,imgUrls.get(position).getUrl(), R.drawable.image_place_hoder, iv);
				iv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.delete_photo)).setMessage(mContext.getString(R.string.delete_photo_confirm))
								.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {

									}
								}).setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Removes by the position captured when this cell was built, then
								// refreshes the grid and images before the server call, so the
								// picture disappears even if the delete request fails.
								final AlbumItem picture = imgUrls.remove(position);
								notifyDataSetChanged();
								UserService.deletePicture(Long.toString(picture.getPicId()), new RestRequestCallback() {

									@Override
									public void onSuccess(JSONObject data) {
										Toast.makeText(mContext, mContext.getString(R.string.delete_photo)+mContext.getString(R.string.success), Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(IOException e) {
										// Only a toast reports the failure; the picture stays
										// removed from the local list.
										Toast.makeText(mContext, mContext.getString(R.string.delete_photo)+mContext.getString(R.string.failure), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}).create().show();
						return true;
					}
				});

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, MultiPhotoZoomViewActivity.class);
						intent.putExtra("selectPosition", position);
						intent.putExtra("images", images);
						mContext.startActivity(intent);
					}
				});
			} else { // 添加图片按钮

				iv.setImageResource(R.drawable.selector_add_photo);
				iv.setOnClickListener(uploaderListener);
			}


		return iv;
	}

	public Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {

		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}

		return null;
	}

}
