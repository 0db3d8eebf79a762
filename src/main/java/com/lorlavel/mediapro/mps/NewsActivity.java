/*
 * Builds a news panel from an inflated layout, fills its list from a JSON array fetched in the
 * background, and opens a FullViewNewsActivity over the main activity's layout when a row is
 * tapped. The constructor inflates the tablet or phone layout, wires the close button and, on
 * tablets only, the full-screen button, then installs an inline adapter over the news field and
 * starts LoadJSONTask. The adapter reads news directly, so the list only shows new data when
 * onPostExecute swaps the field and sets the adapter again. State shared with the rest of the app
 * lives on AppController: newsOpened, fullNewsActivityReference and mainActivity, whose rlayout
 * hosts the detail view.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlavel.utils.urlimageview.UrlImageViewHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not an Android Activity: a plain object holding an inflated view tree, which fadeIn and fadeOut
 * show and hide.
 */
public class NewsActivity {

	private AppController applicationState;
	private Context mContext;
	private ListAdapter adapter;
	/**
	 * The constructor replaces this null with an empty array before the adapter can read it, so
	 * getCount returns 0 until data arrives.
	 */
	private JSONArray news = null;
	private ListView listView;
	public View view;
	public RelativeLayout rlayout;
	private Button buttonFullScreen;
	private int prevOrientation;

	public NewsActivity(final Context con) {
		mContext = con;
		// The cast requires the application class to be AppController; any other class throws
		// ClassCastException here.
		applicationState = (AppController) mContext.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// check to see if its a tablet device

		if (AppController.isTabletDevice(mContext)) {
			view = inflater.inflate(R.layout.news_list_layout_tablet, null);
			rlayout = (RelativeLayout) view.findViewById(R.id.newsListLayout);
			// On tablets the panel starts shifted 400 px to the right; the full-screen handler
			// toggles between this offset and 0.
			rlayout.setX(400);

			// set button fullscreen
			buttonFullScreen = (Button) view
					.findViewById(R.id.buttonFullScreen);
			buttonFullScreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					applicationState.mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A width below 450 means the panel is in its windowed 380x500 size,
							// so it grows to fill the parent at X 0. Otherwise it goes back to
							// 380x500 at X 400. For example, a width of 380 expands, and a
							// full-width panel shrinks.
							if (rlayout.getWidth() < 450) {
								rlayout.setX(0);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								view.setLayoutParams(layoutParams);
								buttonFullScreen
										.setBackgroundResource(R.drawable.fullscreenblue);
								view.invalidate();

							} else {
								rlayout.setX(400);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										380, 500);
								view.setLayoutParams(layoutParams);
								buttonFullScreen
										.setBackgroundResource(R.drawable.fullscreengray);
								view.invalidate();

							}

						}
					});
				}
			});

		} else {
			view = inflater.inflate(R.layout.news_list_layout, null);
			rlayout = (RelativeLayout) view.findViewById(R.id.newsListLayout);
		}

		Button closeButton = (Button) view.findViewById(R.id.buttonClose);
		listView = (ListView) view.findViewById(R.id.listView);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				applicationState.mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The flag is cleared before the fade starts, so code reading newsOpened
						// already sees the panel as closed while it is still fading out.
						applicationState.newsOpened = false;
						fadeOut();
					}
				});
			}
		});

		news = new JSONArray();

		adapter = new ListAdapter() {

			@Override
			public boolean areAllItemsEnabled() {
				// Rows report themselves disabled, so the ListView does not treat them as
				// selectable items; taps are handled by the click listener set on each row in
				// getView.
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			// Observers are ignored, so a data-changed notice cannot reach the list; new data is
			// shown by calling setAdapter again, as onPostExecute does.
			@Override
			public void registerDataSetObserver(DataSetObserver arg0) {

			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver arg0) {

			}

			@Override
			public int getCount() {

				// This reads the field on every call, so once news is swapped the count follows
				// the new array.
				return news.length();
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated on every call and convertView is not reused, so each row
				// gets fresh listeners.
				View rowView = inflater.inflate(R.layout.row_news_layout, null);

				ImageView imageView = (ImageView) rowView
						.findViewById(R.id.imageView);
				final TextView textViewTitle = (TextView) rowView
						.findViewById(R.id.textViewTitle);
				final TextView textViewContent = (TextView) rowView
						.findViewById(R.id.textViewContent);
				Button button = (Button) rowView.findViewById(R.id.blank_button);

				try {
					// A missing key or a non-object entry throws into the catch below, and the row
					// is still returned partly filled.
					final JSONObject row = (JSONObject) news.get(position);

					// The loading drawable shows until the image at the thumbnail URL arrives.
					UrlImageViewHelper.setUrlDrawable(imageView,
							row.getString("thumbnail"), R.drawable.loading,
							null);
					textViewTitle.setText(row.getString("post_title"));
					textViewContent.setText(row.getString("post_content"));

					// once laid out, cut the content to the lines that fit and end it with "..."
					ViewTreeObserver vto = textViewContent
							.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Integer division floors the result: a height of 100 with a line
							// height of 30 gives 3 lines.
							int lines = textViewContent.getHeight()
									/ textViewContent.getLineHeight();
							textViewContent.setMaxLines(lines);

							// Only content that runs past the lines that fit is cut; a view
							// shorter than one line shows none of it.
							int lineEndIndex = lines > 0 && lines < textViewContent.getLineCount()
									? textViewContent.getLayout().getLineEnd(lines - 1) : 0;
							// There must be room for the three characters that "..." replaces. For
							// example, a lineEnd of 120 keeps characters 0 to 116 plus the dots,
							// so the text keeps the same length.
							if (lineEndIndex >= 3) {
								String text = textViewContent
										.getText()
										.subSequence(0,
												lineEndIndex - 3)
										+ "...";
								textViewContent.setText(text);
							}

							ViewTreeObserver obs = textViewContent
									.getViewTreeObserver();
							// Removing the listener makes the cut run only once. Otherwise the
							// setText above would trigger another layout pass and cut the already
							// shortened text again.
							obs.removeGlobalOnLayoutListener(this);
						}
					});

					rowView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							applicationState.mainActivity
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												FullViewNewsActivity fullViewNewsActivity = new FullViewNewsActivity(
														mContext,
														row.getString("post_title"),
														row.getString("post_detail"),
														row.getString("thumbnail"));

												// The reference is stored on the shared state before
												// fadeIn is called through it below.
												applicationState.fullNewsActivityReference = fullViewNewsActivity;

												// Opening the detail marks the news list as closed,
												// though this panel is not hidden here. Tablets get
												// the detail as a fixed 380x500 box, the same size
												// as the windowed news panel; phones fill the host
												// layout.
												applicationState.newsOpened = false;

												// check for tablet device

												if (AppController
														.isTabletDevice(mContext))
													applicationState.mainActivity.rlayout
															.addView(
																	fullViewNewsActivity.rlayout,
																	new ViewGroup.LayoutParams(380, 500));
												else
													applicationState.mainActivity.rlayout
															.addView(
																	fullViewNewsActivity.rlayout,
																	new ViewGroup.LayoutParams(
																			ViewGroup.LayoutParams.MATCH_PARENT,
																			ViewGroup.LayoutParams.MATCH_PARENT));

												// This runs after addView, so the detail is already
												// in the host layout when its fade starts.
												applicationState.fullNewsActivityReference
														.fadeIn();
											} catch (Exception e) {
												// A missing post_title, post_detail or thumbnail key
												// ends up here, before the detail is added.
												e.printStackTrace();
											}
										}
									});

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				return rowView;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

		};

		try {
			// The adapter is first set while the array is still empty, so the list exists before
			// any data arrives.
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// doInBackground never reads the string argument.
		new LoadJSONTask().execute("");
	}

	public void fadeIn() {
		// Start animation
		AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f, 1.0f);
		// The fade lasts 300 ms; visibility is set at once so the view is drawn from the first
		// frame of the fade.
		alphaAnimationFadeIn.setDuration(300);
		view.startAnimation(alphaAnimationFadeIn);
		view.setVisibility(View.VISIBLE);
	}

	public void fadeOut() {
		// Start animation
		AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1.0f, 0.0f);

		alphaAnimationFadeOut.setDuration(300);

		// Without this listener the view would return to full opacity when the fade ends, because
		// AlphaAnimation does not keep its end state by default.
		alphaAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// INVISIBLE hides the view but keeps its space in the layout.
				view.setVisibility(View.INVISIBLE);

			}
		});
		view.startAnimation(alphaAnimationFadeOut);

	}

	/**
	 * An orientation other than landscape or portrait leaves the requested orientation as it was.
	 */
	public void blockOrientation() {
		// Lock the screen to its current orientation
		if (applicationState.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			applicationState.mainActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (applicationState.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			applicationState.mainActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * As an inner class, the task can write news and reach listView and adapter of the enclosing
	 * instance.
	 */
	class LoadJSONTask extends AsyncTask<String, Integer, Long> {

		// Read off the UI thread and handed to the list only in onPostExecute, so the adapter's
		// count never changes between the list's layouts.
		private JSONArray loaded = news;

		@Override
		protected Long doInBackground(String... params) {
			// This method always returns 0, and onPostExecute ignores the value.
			long result = 0;

			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			try {
				// If parsing throws, loaded keeps the empty array it started with, so
				// onPostExecute installs an empty list again.
				loaded = new JSONArray(
						jParser.getJSONFromUrl("http://news.example/api/get_news.php"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Long result) {

			news = loaded;
			// Setting the adapter again makes the list query getCount anew and rebuild its rows,
			// since the adapter keeps no observers.
			listView.setAdapter(adapter);
		}
	}
}
