/*
 * Feeds a gallery with images downloaded from a list of paths. getView builds each cell in code as
 * a centred ImageView with a large progress spinner on top, storing an ImageHolder as the cell's
 * tag. bindView tags the ImageView with the current path, shows the spinner and starts an
 * HttpImageAsync request. The request's observer hides the spinner when the download completes.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;

import java.util.List;

public class ImageArrayAdapter extends
		ArrayAdapter<String> {

	public ImageArrayAdapter(Context context,
			List<String> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			ViewGroup container = new RelativeLayout(context);
			// The container uses Gallery.LayoutParams and fills the cell in both directions.
			container.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			
			// Create holder	
			ImageHolder holder = new ImageHolder();
			
			// Image
			holder.image = new ImageView(context);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.image.setLayoutParams(imageParams);
			// CENTER_INSIDE scales the image down to fit without cropping and never enlarges it.
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Loading icon
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ProgressBar progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleLarge);
			progressBar.setLayoutParams(progressParams);
			holder.loading = progressBar;
			
			// Add to the container
			container.addView(holder.image);
			container.addView(progressBar);
			
			// Set the holder to container
			container.setTag(holder);

			convertView = container;
		}

		bindView(position, convertView, parent);

		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		final String path = getItem(position);
		final ImageHolder holder = (ImageHolder) convertView.getTag();
		final ImageView image = holder.image;
		// The path tag records which item this recycled view currently shows; the observer
		// compares against it later.
		image.setTag(path);
		
		// Every bind shows the spinner again, since a recycled cell may have hidden it for an
		// earlier image.
		holder.loading.setVisibility(View.VISIBLE);

		// Load image
		HttpImageAsync req = new HttpImageAsync();
		req.addObserver(new ImageDownloadObserver(path, image) {
			@Override
			public void modelFinished(HttpImageAsync model) {
				// If the view was rebound to another path before this download ended, the tag no
				// longer matches and the spinner for the newer request is left alone.
				if (image.getTag().equals(url)) {
					// post queues the visibility change on the view's UI thread.
					image.post(new Runnable() {
						public void run() {
							holder.loading.setVisibility(View.GONE);
						}
					});
				}
				// The base observer's handling runs whether or not the tag matched.
				super.modelFinished(model);
			}

		});
		req.request(path);
	}

	private class ImageHolder {
		ImageView image;
		ProgressBar loading;
	}

}
