/*
 * Shows an animated weather radar image over an osmdroid map, with a play/pause button, a
 * draggable time controller and a marker for the user's position. Once the view is created, the
 * map is set up. About 1.5 s later, updateData asks RadarDataManager for radar files, decodes them
 * into bitmaps and time labels on a worker thread, and hands off to updateUI, which starts a
 * player thread that cycles the frames. The fields bitmaps, timeLabels, playerThreadIsRunning and
 * uiReplayPaused are shared by the UI thread, the decoding thread and the player thread. A new
 * load or playback first clears playerThreadIsRunning and retries 500 ms later so the old player
 * loop can end. Map scrolls and zooms move the radar image over a fixed geographic rectangle, and
 * menu callbacks switch the colormap, tile source, location and data.
 */
package org.calvelor.anyforecast.radar;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.general.DownloadTaskInterface;
import org.calvelor.anyforecast.tools.LocationTools;
import org.osmdroid.events.MapAdapter;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;

public class RadarFragment extends Fragment {
    View view;
    /**
     * bitmaps and timeLabels are parallel lists: entry i of each belongs to the same radar frame,
     * and both are replaced with new lists on each load.
     */
    List<Bitmap> bitmaps = null;  // radar image bitmaps
    List<String> timeLabels = null;
    /**
     * Set true only by updateUI when it starts a player thread; clearing it makes the player loop
     * exit at its next check, which comes about every 500 ms.
     */
    boolean playerThreadIsRunning;
    Thread playerThread = null;
    View radarController = null;
    ImageView playButton = null;
    ProgressBar playProgress = null;
    TextView timeLabel;
    CopyrightOverlay copyrightOverlay = null;
    /**
     * Also set by the controller touch listener, which pauses on touch and resumes on release, so
     * lifting the finger resumes playback even after a pause from the play button.
     */
    boolean uiReplayPaused = false;  // true if replay is paused by the user

    MapView map;
    Projection mapProjection;
    ImageView radarView;
    SwipeRefreshLayout swipeRefreshLayout;
    Marker userLocation = null;

    // Map menu
    MapRadarMenu radarMenu = null;
    /**
     * Callbacks from MapRadarMenu; each acts on the map, overlays and data of this fragment in
     * response to a menu choice.
     */
    MapRadarMenu.MenuAction menuAction = new MapRadarMenu.MenuAction() {
        @Override
        public void onLayerSelection(int position) {
            // position is the menu position. Values other than 0..2 leave the colormap unchanged,
            // but the data is still reloaded.
            switch(position) {
                // The chosen colormap is stored in the static RadarDataManager field before the
                // reload below, for example position 2 stores colormap_jet.
                case 0:RadarDataManager.colormap = R.array.colormap_summer;
                    break;
                case 1:RadarDataManager.colormap = R.array.colormap_blue;
                    break;
                case 2:RadarDataManager.colormap = R.array.colormap_jet;
                    break;
            }
            updateData();
        }

        @Override
        public void onMapTypeSelection(int position) {
            switch(position) {
                case 0:
                    copyrightOverlay.setTextColor(getResources().getColor(R.color.colorWhite));
                    copyrightOverlay.setTextSize(16);
                    timeLabel.setTextColor(getResources().getColor(R.color.colorWhite));
                    map.setTileSource(TileSourceFactory.OpenTopo);
                    break;
                case 1:
                    copyrightOverlay.setTextColor(getResources().getColor(R.color.colorWhite));
                    copyrightOverlay.setTextSize(16);
                    timeLabel.setTextColor(getResources().getColor(R.color.colorWhite));
                    map.setTileSource(TileSourceFactory.USGS_SAT);
                    break;
                case 2:
                    copyrightOverlay.setTextColor(getResources().getColor(R.color.colorBlack));
                    copyrightOverlay.setTextSize(16);
                    timeLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    map.setTileSource(TileSourceFactory.USGS_TOPO);
                    break;
                case 3:
                    map.setTileSource(TileSourceFactory.MAPNIK);
                    copyrightOverlay.setTextSize(16);
                    timeLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    copyrightOverlay.setTextColor(getResources().getColor(R.color.colorBlack));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLocationUpdate() {
            // Resets the three GPS prompt settings, with the confirmation set to null rather than
            // false, before location updates are requested again.
            MainActivity.userData.getAppSettings().setUserAskedForGPS(false);
            MainActivity.userData.getAppSettings().setUserConfirmedUsingGPS(null);
            MainActivity.userData.getAppSettings().setUserIsAskedToSwitchGPSOn(false);
            LocationTools.prepareLocationUpdates(getActivity(), locationCallback);
        }

        @Override
        public void onDataUpdate() {
            // Shows the refresh spinner; the decoding thread started from updateData hides it once
            // frames are ready.
            swipeRefreshLayout.setRefreshing(true);
            updateData();
        }
    };

    public static RadarFragment newInstance() {
        return new RadarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.radar_fragment, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the player loop end and join waits for it; any exception from
        // join is ignored.
        playerThreadIsRunning = false;
        stopUpdates();
        try {
            playerThread.join();
        }
        catch(Exception e) {  }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        map.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        map.onPause();
        // Location updates are stopped whenever the fragment pauses.
        stopUpdates();
        super.onPause();
    }

    private void stopUpdates() {
        LocationTools.stopLocationUpdates(getActivity(), locationCallback);
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radarMenu = MapRadarMenu.newInstance(
                                        view.findViewById(R.id.menu_button),
                                            view.findViewById(R.id.map_buttons),
                                            menuAction
                                            );
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        radarView = view.findViewById(R.id.radar_image);
        playButton = view.findViewById(R.id.playmode);
        playProgress = view.findViewById(R.id.progress_bar_play);
        timeLabel = view.findViewById(R.id.time_label);
        radarController = view.findViewById(R.id.radar_controller);
        // The play button only toggles the pause flag and swaps the icon; the player thread reads
        // the flag and holds the current frame while it is set.
        playButton.setOnClickListener(v -> {
            uiReplayPaused = !uiReplayPaused;
            getActivity().runOnUiThread(() -> {
                playButton.setImageResource(uiReplayPaused ? R.drawable.ic_play : R.drawable.ic_pause);
                playButton.setColorFilter(getContext().getResources().getColor(R.color.colorWhite));
            });
        });
        radarController.setOnTouchListener(radarControllerTouchListener);
        // User swipes are turned off; the layout only shows a spinner through setRefreshing.
        swipeRefreshLayout.setEnabled(false);

        initMap();  // display map

        // If location permission is granted, then update the map
        // afterwards and show the position of the user inside the map
        LocationTools.prepareLocationUpdates(getActivity(), locationCallback);
    }

    /**
     * Controller X and finger raw X recorded at ACTION_DOWN; later moves are measured against
     * them.
     */
    private float startXController=0, startPosXController=0;

    /**
     * Returning true consumes every event, so the listener keeps receiving the MOVE and UP events
     * of the gesture.
     */
    private View.OnTouchListener radarControllerTouchListener = (v, event) -> {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the controller pauses playback and shows the frame under the finger at
                // once.
                uiReplayPaused = true;
                startXController = v.getX();
                startPosXController = event.getRawX();
                updateRadarImage(event);
                v.performClick();
                break;
            case MotionEvent.ACTION_UP:
                uiReplayPaused = false;
                v.setX(startXController);  // reset position of controller
                break;
            case MotionEvent.ACTION_MOVE:
                updateRadarImage(event);
                break;
            default:  break;
        }
        return true;
    };

    private void initMap() {
        map = view.findViewById(R.id.ger_map);
        mapProjection = map.getProjection();
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        map.setMultiTouchControls(true);
        // Kept in a field because the location callback clears all overlays and must add this one
        // back.
        copyrightOverlay = new CopyrightOverlay(getContext());
        copyrightOverlay.setTextColor(getResources().getColor(R.color.colorWhite));
        copyrightOverlay.setTextSize((int)(getContext().getResources().getDisplayMetrics().density * 10f));
        copyrightOverlay.setTextSize((int)(getContext().getResources().getDisplayMetrics().density * 10f));
        map.getOverlays().add(this.copyrightOverlay);
        map.setTileSource(TileSourceFactory.OpenTopo);
        map.setVisibility(View.INVISIBLE);  // hidden until initialization is done
        // Every scroll or zoom moves and resizes the radar image so it stays over the same
        // geographic area.
        map.addMapListener(new MapAdapter() {
            @Override
            public boolean onScroll(ScrollEvent e) {
                updateOverlay();
                return super.onScroll(e);
            }

            @Override
            public boolean onZoom(ZoomEvent e) {
                updateOverlay();

                // The radar image fades as the map zooms in: alpha is 1 at zoom 6 or below, 0.8 at
                // zoom 8, and stays at 0.5 from zoom 11 on.
                float factor = (float)Math.max(
                            0f,
                            Math.min((e.getZoomLevel() - 6.) * 0.1, 0.5));
                radarView.setAlpha(1f-factor);
                return super.onZoom(e);
            }
        });
        map.post(() -> {  // when map fully displayed, zoom to radar image and update overlay
            // Zoom cannot go below 6 and scrolling is kept within latitude 46 to 56 and longitude
            // 5 to 16; the bounding box arguments are north, east, south, west.
            map.setMinZoomLevel(6.);
            map.setScrollableAreaLimitLatitude(56, 46, 100);
            map.setScrollableAreaLimitLongitude(5,16,100);
            map.zoomToBoundingBox(new BoundingBox(55.5, 15.5, 46.7, 5.5), false);
            updateOverlay();
        });
        // After 1500 ms the map is shown and the first data load starts; getActivity is checked
        // because the fragment may be detached by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            map.setVisibility(View.VISIBLE);
            if(getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                });
            }
            updateData();  // load latest weather radar data
        }, 1500);
    }

    private void updateData() {
        // While a player thread runs, this clears its flag and retries in 500 ms, giving the loop
        // (which sleeps 500 ms per step) time to notice and exit before the frame lists are
        // replaced.
        if(playerThreadIsRunning) {
            playerThreadIsRunning = false;  // stop currently running radar playing thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::updateData, 500);  // retry download shortly after
            return;
        }
        bitmaps = new ArrayList<>();
        FragmentActivity activity = getActivity();
        RadarDataManager.newInstance(
            new DownloadTaskInterface() {
                @Override
                public void done(List<String> resultFiles) {
                    // Decoding runs on its own thread; activity was captured before the download
                    // started, and the hand-off to the UI thread below uses that reference.
                    Thread thread = new Thread(() -> {
                       timeLabels = new ArrayList<>();
                       bitmaps = new ArrayList<>();
                       boolean isFirstRadarFrame = true;
                       Date fileTime = null;
                       // File times are parsed in GMT and the labels are formatted in the
                       // Europe/Berlin zone.
                       SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
                       SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                       timeFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                       formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
                       String firstFile = resultFiles.get(0);
                       // The timestamp is the 10 characters ending 8 characters before the end of
                       // the first file name, matching the yyMMddHHmm pattern.
                       String timeStr = firstFile.substring(firstFile.length() - 18, firstFile.length()-8);
                       try {
                           fileTime = formatter.parse(timeStr);
                           for (String name : resultFiles) {
                               int minutesAhead = Integer.parseInt(name.substring(name.length() - 7, name.length() - 4));
                               // Time advances 5 minutes before each frame, so file i (counting
                               // from 0) is labelled with the first file's time plus 5*(i+1)
                               // minutes.
                               fileTime = new Date(fileTime.getTime()+5*60*1000);
                               // isFirstRadarFrame is true only for the first call; a bitmap and
                               // its label are appended together, and if decoding throws, the loop
                               // stops and frames decoded so far are kept.
                               bitmaps.add(RadarDataManager.getActualImage(getContext(), name, isFirstRadarFrame));
                               timeLabels.add(timeFormatter.format(fileTime));
                               isFirstRadarFrame = false;
                           }
                       }
                       catch(Exception err) {
                           err.printStackTrace();
                       }
                       // Back on the UI thread the spinner is hidden and playback restarts with
                       // the new frames.
                       activity.runOnUiThread(() -> {
                           swipeRefreshLayout.setRefreshing(false);
                           updateUI();   // draw received data on UI
                       });
                    });
                    thread.start();
               }

               @Override
               public void failed() {
               }

               @Override
               public void onProgress(int progress, int max) {

               }
            }).updateData(getContext());
    }

    final void updateUI() {
        // Same stop-and-retry as in updateData: the old player thread must see the cleared flag
        // before a new one starts on the new bitmaps.
        if(playerThreadIsRunning) {
            playerThreadIsRunning = false;  // stop currently running radar playing thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::updateUI, 500);  // retry UI update shortly after
            return;
        }
        final int nFrames = bitmaps.size();
        // With no frames nothing plays and playerThreadIsRunning stays false.
        if(nFrames == 0) {
            return;
        }
        playerThreadIsRunning = true;  // set true AFTER stop of currently running thread.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm'.zip'");
        final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        playerThread = new Thread(() -> {
            int percentStep = 100 / nFrames;
            int index = 0;
            // One frame every 500 ms, so 12 frames loop in about 6 s; while paused the loop still
            // sleeps and rechecks the flag.
            while(playerThreadIsRunning) {
                if(!uiReplayPaused) {
                    // Ends the thread when the fragment has no activity, since every UI update
                    // here goes through it.
                    if(getActivity() == null) {
                        return;
                    }
                    int frameIndex = index % nFrames;
                    // Progress uses the wrapped index, so it stays in 0..(n-1)*100/n. For 12
                    // frames that is 0, 8, 16 ... 91, and back to 0 with frame 0.
                    getActivity().runOnUiThread(() -> playProgress.setProgress(frameIndex * 100 / nFrames));
                    int newFrame = index % nFrames;
                    displayRadarImage(newFrame);
                    // index is set to the next frame instead of growing, so frames run 0 to n-1
                    // and wrap back to 0.
                    index = newFrame+1;
                }
                try {
                    Thread.sleep(500);
                }
                catch(Exception e) {

                }
            }
        });
        playerThread.start();
    }

    private void displayRadarImage(int i) {
        // Indexes outside the list are ignored, for example any index when the list is empty.
        if(i < 0 || i >= bitmaps.size()) {
            return;
        }
        Bitmap bitmap = bitmaps.get(i);
        String timeStr = timeLabels.get(i);
        getActivity().runOnUiThread(() -> {
            radarView.setImageBitmap(bitmap);
            // The time label and controller only become visible once a first frame is shown.
            if(timeLabel.getVisibility() != View.VISIBLE) {
                timeLabel.setVisibility(View.VISIBLE);
                radarController.setVisibility(View.VISIBLE);
            }
            timeLabel.setText(timeStr);
        });  // set radar image to UI(top)
    }

    /**
     * Positions the radar image over the fixed radar area on the map.
     */
    private void updateOverlay() {
        // The radar image covers latitude 46 to 56.2 and longitude 2 to 18; its four corners are
        // projected to view pixels.
        Point topLeft =  pointFromGeoPoint(new GeoPoint(56.2,  2.), map);
        Point topRight = pointFromGeoPoint(new GeoPoint(56.2, 18.), map);
        Point bottomRight = pointFromGeoPoint(new GeoPoint(46., 18.), map);
        Point bottomLeft = pointFromGeoPoint(new GeoPoint(46.,  2.), map);

        // Left edge and top are the averages of the two corners on that side, and width and height
        // are the differences of the opposite averages, all in integer pixels.
        radarView.setX((topLeft.x+bottomLeft.x)/2);
        radarView.setY((topLeft.y+topRight.y)/2);
        radarView.getLayoutParams().width = (topRight.x+bottomRight.x)/2-(topLeft.x+bottomLeft.x)/2;
        radarView.getLayoutParams().height = (bottomLeft.y+bottomRight.y)/2-(topRight.y+topLeft.y)/2;
	}

    /**
     * Point representing GeoPoint in coordinates of the MapView.
     * Coordinate system starts with (0,0) in the top-left corner of the map and
     * (mapWidthInPixels, mapHeightInPixels) in the bottom-right corner of the map.
     * @param g GeoPoint to transform
     * @param map MapView that determines the coordinate system
     * @return Transformed point
     */
    private static Point pointFromGeoPoint(GeoPoint g, MapView map) {
        Point point = new Point();
        Projection proj = map.getProjection();
        proj.toPixels(g, point);

        // Projection pixels are not view pixels; projecting the geo point at view (0,0) back to
        // pixels gives the offset of the view's top-left corner, which is then subtracted.
        GeoPoint topLeft = (GeoPoint) proj.fromPixels(0, 0);
        Point topLeftPoint = new Point();
        proj.toPixels(topLeft, topLeftPoint);
        point.x -= topLeftPoint.x;
        point.y -= topLeftPoint.y;

        return point;
    }

    // Select the radar frame based on the drag position of the controller
    private void updateRadarImage(MotionEvent event) {
        if(getActivity() == null) {
            return;
        }
        // Width of the controller container; both the drag limit and the frame choice scale with
        // it.
        float frameWidth = view.findViewById(R.id.controller_container).getWidth();
        // limit controller movement to a third of the container width
        float offset = Math.min(Math.abs(event.getRawX() - startPosXController), frameWidth/3.f)*
                (event.getRawX() > startPosXController ? 1.f : -1.f);
        radarController.setX(startXController+offset);
        // The frame is round((dx/frameWidth + 0.5) * n) clamped to 0..n-1, where dx is the
        // finger's horizontal travel: for 12 frames, no travel gives frame 6, a quarter width
        // right gives 9, and half a width or more to the left gives 0.
        int p = Math.max(Math.min(Math.round(((event.getRawX()-startPosXController)/frameWidth+0.5f)*bitmaps.size()), bitmaps.size()-1), 0);
        displayRadarImage(p);
        // Progress is p*100/n in integer math, so frame 9 of 12 gives 75.
        if(bitmaps.size() > 0) {
            getActivity().runOnUiThread(() -> playProgress.setProgress(p * 100 / bitmaps.size()));
        }
    }

    /**
     * Receives location updates and shows the position of the user on the map.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            try {
                // Null or empty results return early and updates keep running.
                if(locationResult == null || locationResult.getLocations().size() <= 0) {
                    return;
                }
                LocationTools.lastLocation = locationResult.getLocations().get(0);  // we need only one position!
                if (map != null) {
                    userLocation = new Marker(map);
                    userLocation.setAnchor(0.5f, 1.0f);
                    userLocation.setIcon(getResources().getDrawable(R.drawable.ic_location_map));
                    map.getOverlays().clear();
                    map.getOverlays().add(copyrightOverlay);
                    map.getOverlays().add(userLocation);
                    // Location successful! Add marker to map.
                    userLocation.setPosition(new GeoPoint(LocationTools.lastLocation.getLatitude(), LocationTools.lastLocation.getLongitude()));
                    map.invalidate(); // force the map to redraw
                }
                // Location updates stop after a single fix, and any exception in this callback is
                // ignored.
                stopUpdates();
            }
            catch(Exception e) {

            }
        }
    };
}
