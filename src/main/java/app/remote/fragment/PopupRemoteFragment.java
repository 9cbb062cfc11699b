/*
 * Shows a frameless source-selection popup that lists sources in a vertical RecyclerView and
 * places itself beside an anchor point. onCreate reads the anchor coordinates, zone number and
 * arrow side from the argument Bundle. onViewCreated then builds the list, and onStart sizes the
 * window to half the screen width and four fifths of its height, offset from the anchor. The
 * selected source can be set before or after the list exists, because it is kept in a field and
 * also pushed to the adapter once that adapter has been created.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.net.transport.Commands;
import app.R;
import app.remote.control.model.DeviceModel;
import app.remote.control.model.SourceType;
import app.remote.control.ui.adapter.SourceListAdapter;
import app.remote.control.util.DeviceModelHelper;
import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;
import lib.core.remote.command.CommandSinks;

/**
 * Source Select dialog, including the source list
 * 
 *
 */
public class PopupRemoteFragment extends RemoteBaseDialogFragment {
	public static final String TAG = PopupRemoteFragment.class.getSimpleName();
	/**
	 * Which side of the popup the arrow is on; it travels through the arguments as its ordinal,
	 * and LEFT is the starting value.
	 */
	public enum ArrowSide {
		LEFT, RIGHT;
	}
	public static final String ARG_ANCHOR_Y = "anchor_y";
	public static final String ARG_ANCHOR_X = "anchor_x";
	public static final String ARG_DIRECTION = "direction";
	public static final String ARG_ZONE_NUM = "zone_num";

	/**
	 * Screen coordinates taken from the arguments; both stay 0 when no arguments are given, so the
	 * popup is then placed relative to the origin.
	 */
	private float anchorX=0, anchorY=0;
	/**
	 * Kept here so that a value set before initViews runs is still applied when the adapter is
	 * created.
	 */
	private int selectedSource;
	private ArrowSide arrowSide = ArrowSide.LEFT; // default value

	
	private RecyclerView sourceList;
	private RecyclerView.LayoutManager layoutManager;
	private SourceListAdapter sourceAdapter;
	private View leftTriangle;
	private View rightTriangle;
	
	/**
	 * Zone handed to the adapter; Commands.ZONE_1 is used when the argument is absent.
	 */
	private byte zoneNum;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_fragment_popupwindow_remote, container, false);

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			anchorX = args.getFloat(ARG_ANCHOR_X, 0);
			anchorY = args.getFloat(ARG_ANCHOR_Y, 0);
			zoneNum = args.getByte(ARG_ZONE_NUM, Commands.ZONE_1);
			Logger2.log(TAG, "receive zone num = " + zoneNum);
			// Only an int equal to RIGHT's ordinal changes the side. Any other value, including a
			// missing argument, leaves arrowSide as it is, so a side set earlier through
			// setArrowSide is kept.
			int arrowIndex = args.getInt(ARG_DIRECTION, ArrowSide.LEFT.ordinal());
			if (arrowIndex == ArrowSide.RIGHT.ordinal()) {
				arrowSide = ArrowSide.RIGHT;
			}
		}
		setStyle(STYLE_NO_FRAME, getTheme());
	}

	private void initViews(View anchorView) {
		sourceList = (RecyclerView) anchorView.findViewById(R.id.source_select_recycler_view);
		leftTriangle = anchorView.findViewById(R.id.popup_left_triangle);
		rightTriangle = anchorView.findViewById(R.id.popup_right_triangle);
		// setup source recyclerview
		
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		sourceList.setLayoutManager(layoutManager);

		// Besides the zone and the command sink singleton, the adapter also receives the
		// RecyclerView itself.
		sourceAdapter = new SourceListAdapter(getActivity(), zoneNum, CommandSinks.getInstance(),sourceList);
		// Stable ids must be switched on before setAdapter, because RecyclerView rejects the
		// change once the adapter has registered observers.
		sourceAdapter.setHasStableIds(true);
		sourceList.setAdapter(sourceAdapter);
		// Applies any source that was chosen through setSelectedSource before the views existed.
		sourceAdapter.setSelectedSource(selectedSource);
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
	}

	/**
	 * Can be called before the views exist: the value is stored in selectedSource, and the adapter
	 * is updated only if it has already been created.
	 */
	public void setSelectedSource(int currentSource) {
		// SA10/SA20 use the plain source codes instead of the processor ones
		if(DeviceModelHelper.getDeviceModel()==DeviceModel.SA10 ||DeviceModelHelper.getDeviceModel()==DeviceModel.SA20)
			currentSource = mapToSa1020Source(currentSource);
		this.selectedSource = currentSource;
		if (sourceAdapter != null)
			sourceAdapter.setSelectedSource(currentSource);
	}
	/**
	 * Returns the plain value of the first processor value that matches. A value equal to none of
	 * the seven processor values is returned unchanged.
	 */
	private int mapToSa1020Source(int currentSource) {
		if (currentSource == SourceType.AUX_SA1020_PROCESSOR.getValue())
			return SourceType.AUX_SA1020.getValue();
		if (currentSource == SourceType.PVR_SA1020_PROCESSOR.getValue())
			return SourceType.PVR_SA1020.getValue();
		if (currentSource == SourceType.AV_SA1020_PROCESSOR.getValue())
			return SourceType.AV_SA1020.getValue();
		if (currentSource == SourceType.STB_SA1020_PROCESSOR.getValue())
			return SourceType.STB_SA1020.getValue();
		if (currentSource == SourceType.CD_SA1020_PROCESSOR.getValue())
			return SourceType.CD_SA1020.getValue();
		if (currentSource ==SourceType.BD_SA1020_PROCESSOR.getValue()       )
			return SourceType.BD_SA1020.getValue();
		if (currentSource ==SourceType.SAT_SA1020_PROCESSOR.getValue())
			return SourceType.SAT_SA1020.getValue();
		return currentSource;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Example: on a 1080 by 1920 screen the window is 540 wide and 1536 tall.
		int screenSideLength = DeviceUtils.getScreenWidth(getActivity())/2;
		int screenRemainingSpace = DeviceUtils.getScreenHeight(getActivity()) * 4 / 5;
		
		params.width =  screenSideLength;
		params.height = screenRemainingSpace;
		// With LEFT the window starts one and a half widths left of the anchor. For example, with
		// anchorX 900 and width 540, x = 900 - 540 - 270 = 90.
		if (arrowSide == ArrowSide.LEFT) {
			params.x = (int) (anchorX) - screenSideLength - (screenSideLength/2);
		} else {
			// leftTriangle is assigned in initViews, which runs from onViewCreated before onStart,
			// so it is not null here.
			leftTriangle.setVisibility(View.VISIBLE);
			rightTriangle.setVisibility(View.GONE);
			params.x = (int) (anchorX) - 30;
		}

		// Lifts the window by the arrow offset dimension plus a tenth of its height. For example,
		// with a height of 1536, that tenth is 153 pixels.
		params.y = (int) (anchorY) - (int)getResources().getDimension(	R.dimen.popupwindow_right_arrow_offset ) - ((screenRemainingSpace/10));
		getDialog().getWindow().setAttributes(params);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	public void setArrowSide(ArrowSide side) {
		this.arrowSide = side;
	}
}
