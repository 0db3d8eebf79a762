/*
 * Builds one level of a JSON-driven menu and acts on taps on its rows. The constructor inflates
 * the tablet or phone layout, wires the back button and adds one row per option, titled by its
 * "title". A tapped row is handled by its "type": it pushes a child FlexibleMenuView and flies the
 * camera to the option's "location", goes back a level, sends a mail, or opens a web, PDF, gallery
 * or news panel over the map. Each step records the path in AppController's appMenuStack and
 * viewPosition and saves it, so other code can rebuild the same state.
 */
package com.lorlavel.mediapro.mps.viewcontrollers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavel.mediapro.mps.AppController;
import com.lorlavel.mediapro.mps.CameraHolder;
import com.lorlavel.mediapro.mps.NewsActivity;
import com.lorlavel.mediapro.mps.PDFViewActivity;
import com.lorlavel.mediapro.mps.R;
import com.lorlavel.mediapro.mps.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One level of the JSON-driven menu: a header with a back button and the title, and one row per
 * option. The caller pushes rlayout on the navigation controller. A row acts by its "type".
 */
public class FlexibleMenuView {

    public RelativeLayout rlayout;
    public TextView menuName;

    private Context mContext;
    private AppController applicationState;
    private JSONArray mOptions;

    public FlexibleMenuView(Context context, JSONArray options) {
        mContext = context;
        mOptions = options;
        applicationState = (AppController) mContext.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (AppController.isTabletDevice(mContext))
            rlayout = (RelativeLayout) inflater.inflate(R.layout.menu_view_controller_tablet, null);
        else
            rlayout = (RelativeLayout) inflater.inflate(R.layout.menu_view_controller, null);

        menuName = (TextView) rlayout.findViewById(R.id.textView);

        Button backButton = (Button) rlayout.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });

        LinearLayout rows = (LinearLayout) rlayout.findViewById(R.id.layout);
        for (int i = 0; i < options.length(); i++) {
            // Rows are inflated against the list to get its layout parameters, but are attached
            // only by the addView call below.
            TextView row = (TextView) inflater.inflate(R.layout.row_menu_layout, rows, false);
            // A missing title shows as an empty row, since optString falls back to the empty
            // string.
            row.setText(options.optJSONObject(i).optString("title"));
            // Copied into a final local so that each listener opens its own index.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A malformed option is only printed and the tap goes no further. Steps
                    // already taken stay done, such as a stack push made before
                    // getJSONArray("options") throws.
                    try {
                        openRow(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            rows.addView(row);
        }
    }

    /**
     * Opens the option at position the way MainActivity.restoreViews reopens it.
     */
    private void openRow(int position) throws JSONException {
        JSONObject row = mOptions.getJSONObject(position);
        String type = row.getString("type");

        if (type.equals("menu")) {
            // The menu path is stored as the indices of the chosen options, as strings, and is
            // saved before the child menu is built.
            applicationState.appMenuStack.add("" + position);
            applicationState.saveMenuStack(mContext);

            // The child gets the nested options. Its title is sized with different width and size
            // arguments on tablets and phones.
            FlexibleMenuView nMenu = new FlexibleMenuView(mContext, row.getJSONArray("options"));
            nMenu.menuName.setText(row.getString("title"));
            Paint paint = new Paint();
            if (AppController.isTabletDevice(mContext))
                paint = AppController.adjustTextSize(paint, nMenu.menuName.getText().length(), 230, 35);
            else
                paint = AppController.adjustTextSize(paint, nMenu.menuName.getText().length(), 275, 30);
            nMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
            applicationState.navController.pushView(nMenu.rlayout);

            // The camera flight starts only after the child menu has been pushed.
            flyTo(row.getString("location"));
            return;
        }
        if (type.equals("back")) {
            goBack();
            return;
        }
        if (type.equals("requestinfo")) {
            String[] recipientList = {"sales@acme.example"};
            applicationState.sendEmail(mContext, recipientList, "Request info from Acme Works", null, null);
            return;
        }
        // Only an html "localweb" page opens offline; every other type, pdf included, needs a
        // connection. A "localweb" with another filetype passes the check and then ends at the
        // final else without opening anything.
        boolean localPage = type.equals("localweb") && row.getString("filetype").equals("html");
        if (!localPage && !AppController.hasConnection(mContext)) {
            Toast.makeText(mContext, "No active Internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        // A local page is opened by file name and type with no URL; a "web" option is opened by
        // its URL alone.
        if (type.equals("web") || localPage) {
            WebViewActivity webV = localPage
                    ? new WebViewActivity(mContext, null, row.getString("filename"), row.getString("filetype"), false)
                    : new WebViewActivity(mContext, row.getString("url"), null, null, false);
            applicationState.webViewActivityReference = webV;
            addPanel(webV.rlayout);
            applicationState.webViewOpened = true;
        } else if (type.equals("pdf")) {
            PDFViewActivity pdfView = new PDFViewActivity(mContext, row.getString("filename"), false);
            applicationState.pdfActivityReference = pdfView;
            addPanel(pdfView.rlayout);
            applicationState.pdfOpened = true;
        } else if (type.equals("photogallery")) {
            // The gallery panel already exists: it is loaded with the slug's images, raised above
            // the other children and faded in.
            applicationState.galleryActivityReference.setImages(row.getString("slug"));
            applicationState.mainActivity.rlayout.bringChildToFront(applicationState.galleryActivityReference.rlayout);
            applicationState.galleryActivityReference.fadeIn();
            applicationState.galleryOpened = true;
        } else if (type.equals("news")) {
            NewsActivity newsView = new NewsActivity(mContext);
            applicationState.newsActivityReference = newsView;
            addPanel(newsView.rlayout);
            applicationState.newsOpened = true;
        } else {
            // Unknown types return before viewPosition is touched, so the saved state still names
            // the panel opened before.
            return;
        }
        applicationState.viewPosition = position;
        applicationState.saveMenuStack(mContext);
    }

    /**
     * Up one level; leaving the last menu hides the menu container.
     */
    private void goBack() {
        // Guarded so that a back tap with an already empty stack still pops the view.
        if (!applicationState.appMenuStack.isEmpty())
            applicationState.appMenuStack.removeElementAt(applicationState.appMenuStack.size() - 1);
        applicationState.navController.popView();
        // Once the navigation controller holds no views, the menu container is hidden and the path
        // is cleared, even if the path and the views were out of step.
        if (applicationState.navController.viewsHolder.isEmpty()) {
            applicationState.appMenuStack.removeAllElements();
            applicationState.mainActivity.rlayout.setVisibility(View.INVISIBLE);
        }
        applicationState.saveMenuStack(mContext);
    }

    /**
     * Panels open 380x500 on tablets and fill the menu container on phones.
     */
    private void addPanel(View panel) {
        if (AppController.isTabletDevice(mContext))
            applicationState.mainActivity.rlayout.addView(panel, new RelativeLayout.LayoutParams(380, 500));
        else
            applicationState.mainActivity.rlayout.addView(panel, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The location is "x,y,z,degrees"; the camera flies there in 2 s, heading degrees + PI.
     */
    private void flyTo(String location) {
        // The location needs at least four comma-separated numbers; a shorter or non-numeric
        // string throws an unchecked exception that the row's JSONException handler does not
        // catch. For "190,70,-20,30" the camera ends at (190, 70, -20) with camAngle 0.524 + 3.142
        // ≈ 3.665.
        String[] separated = location.split(",");
        CameraHolder camera = applicationState.cameraHolder;
        AnimatorSet animSet = new AnimatorSet();
        // Each animator is given only an end value and sets its named CameraHolder property
        // through that property's setter. playTogether runs all four over the same 2000 ms.
        animSet.playTogether(
                ObjectAnimator.ofFloat(camera, "eyeX", Float.parseFloat(separated[0])).setDuration(2000),
                ObjectAnimator.ofFloat(camera, "eyeY", Float.parseFloat(separated[1])).setDuration(2000),
                ObjectAnimator.ofFloat(camera, "eyeZ", Float.parseFloat(separated[2])).setDuration(2000),
                ObjectAnimator.ofFloat(camera, "camAngle", (float) (Math.toRadians(Float.parseFloat(separated[3])) + Math.PI)).setDuration(2000));
        // Reads the camera's current values as the start values, so the flight begins from where
        // the camera is now.
        animSet.setupStartValues();
        animSet.start();
    }
}
