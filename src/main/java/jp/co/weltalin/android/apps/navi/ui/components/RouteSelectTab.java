/*
 * Shows the route alternatives as a row of equal-width tabs with an accent bar (the selector)
 * under the chosen one, and reports tab clicks through a RadioGroup checked-change listener that
 * gets the route condition type + 1 as the checked id. setItems builds one tab per route, sizes
 * the tabs from the screen width, wraps the row in a horizontal scroll view once there are more
 * than three, and then places the selector. Tab positions are 1-based: the selector's left margin
 * anchors it at initialIndex, and moves to other tabs animate translationX relative to that
 * anchor, with moveStartNum and moveEndNum holding where the move starts and ends. Any placement
 * that needs the tab width waits for a pre-draw pass while tabWidth is 0.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteSelectBeaconTracker;
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class RouteSelectTab extends RelativeLayout {
    private Context context;
    private RelativeLayout tabContainer;
    /**
     * Tab views, one per route in list order; null until setItems gets a non-empty list.
     */
    public RouteConditionTabView[] items;
    /**
     * Accent bar under the selected tab, a child of tabContainer aligned to the bottom of
     * tabGroup.
     */
    private View selector;
    /**
     * 1 picks the alternate selector color in updateColors; any other value picks the default
     * accent.
     */
    private int style;
    private LinearLayout tabGroup;
    private int itemCount;
    /**
     * Pixel width of one tab, as measured in a pre-draw pass; 0 means not measured yet and makes
     * setSelectorLocation wait for the next draw.
     */
    private int tabWidth;
    /**
     * 1-based tab the selector currently sits on, which is where the next animation starts;
     * moveEndNum is the 1-based target tab.
     */
    private int moveStartNum;
    private int moveEndNum;
    /**
     * 1-based tab that the selector's left margin points at; translation offsets are measured from
     * this tab.
     */
    private int initialIndex;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    /**
     * Set when scrollToSelected ran before the scroll view had a width, so that onLayout runs it
     * again.
     */
    private boolean scrollPending = false;
    /**
     * Set by a configuration change so the next pre-draw placement drops the old translation.
     */
    private boolean selectorPending;
    private HorizontalScrollView scrollView;

    public RouteSelectTab( Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        inflateViews();
    }

    private void createSelector() {
        selector = new View(context);
        final int selectorLineHeight = getResources().getDimensionPixelSize(R.dimen.route_select_tab_selector_line_height);
        int selectorWidth = getResources().getDimensionPixelSize(R.dimen.route_select_tab_selector_width);
        LayoutParams params = new LayoutParams(selectorWidth, selectorLineHeight);
        params.addRule(ALIGN_BOTTOM, tabGroup.getId());

        if (selector.getParent() != null) ((ViewGroup) selector.getParent()).removeView(selector);
        tabContainer.addView(selector, params);
    }

    private void readAttributes( AttributeSet attrs ) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RouteSelectTab, 0, 0);
        try {
            // Attribute index 1 is the color style (default 0) and index 2 the initial 1-based tab
            // (default 1).
            style = ta.getInt(1, 0);
            initialIndex = ta.getInt(2, 1);
        } finally {
            ta.recycle();
        }
    }

    private void inflateViews() {
        LayoutInflater.from(context).inflate(R.layout.route_select_tab, this);
        tabContainer = findViewById(R.id.tab_container);
        tabGroup = findViewById(R.id.tab_root_group);
        createSelector();
        // Runs before any tab exists (itemCount 0), so only the background and selector get
        // colored here; setItems calls it again once the tabs are built.
        updateColors();
    }

    /**
     * Unchecks every tab, moves the selector to the clicked one and reports its condition type + 1
     * with a null group; the clicked tab itself is not checked here. The listener is called
     * without a null check, so setOnCheckedChangeListener has to be called before any tab can be
     * clicked.
     */
    private void onItemClicked( View view ) {
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(false);
            if (view.equals(items[i])) {
                setMove(i);
                checkedChangeListener.onCheckedChanged(null, items[i].getMCondition().type + 1);
            }
        }
    }

    private void updateColors() {
        int backgroundColor;
        int accentColor;

        // Style 1 changes only the accent (selector) color; both branches read the same background
        // attribute.
        if (style != 1) {
            backgroundColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.verticalNaviListContainerBackground, context));
            accentColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.ColorAccentElementColor, context));
        } else {
            backgroundColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.verticalNaviListContainerBackground, context));
            accentColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.RouteSelectTabSelectorSetBColor, context));
        }

        tabContainer.setBackgroundColor(backgroundColor);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.route_select_tab_selector_radius));
        drawable.setColor(accentColor);

        selector.setBackground(drawable);

        GradientDrawable drawableBackground0 = new GradientDrawable();
        drawableBackground0.setColor(Color.TRANSPARENT);
        GradientDrawable drawablePressed0 = new GradientDrawable();
        // The pressed state shows the accent at the ripple alpha; these two drawables are shared
        // by every tab's state list.
        drawablePressed0.setColor(ThemeUtils.withAlpha(accentColor, context.getResources().getInteger(R.integer.element_button_ripple_alpha)));

        // Loops to itemCount, so items must hold at least that many tabs; with no tabs the loop
        // does nothing.
        StateListDrawable[] sld = new StateListDrawable[itemCount];
        for (int i = 0; i < itemCount; i++) {
            sld[i] = new StateListDrawable();
            sld[i].addState(new int[]{android.R.attr.state_pressed}, drawablePressed0);
            sld[i].addState(new int[]{-android.R.attr.state_pressed}, drawableBackground0);
            items[i].setBackground(sld[i]);
        }
    }

    private void animateSelector() {
        // Number of tabs to travel, negative for a move to the left. Example: initialIndex 1,
        // tabWidth 300, moveStartNum 1, moveEndNum 3 gives incr 2, xfrom 0 and xto 600.
        int incr = moveEndNum - moveStartNum;

        if (incr == 0) return;

        // The left margin already puts the selector at initialIndex, so the translation counts
        // only tabs away from that anchor.
        int xfrom = (moveStartNum - initialIndex) * tabWidth;
        int xto = xfrom + (tabWidth * incr);

        ObjectAnimator animator = ObjectAnimator.ofFloat(selector, "translationX", xfrom, xto);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd( Animator animation ) {
                super.onAnimationEnd(animation);
                // The start tab catches up only when the animation ends, so a setMove during a
                // running animation starts from the old tab's offset.
                setMoveStartNum(moveEndNum);
                selector.clearAnimation();
            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(250).start();
    }

    private void scrollToSelected() {
        if (scrollView == null) return;
        // moveEndNum 0 means no tab has been selected yet; because positions are 1-based,
        // moveEndNum - 1 is the array index.
        if (moveEndNum == 0) return;
        if (items == null) return;
        if (items.length < moveEndNum) return;

        // Visible horizontal window, in scroll content coordinates.
        int activeStart = scrollView.getLeft() + scrollView.getScrollX();
        int activeEnd = scrollView.getWidth() + scrollView.getScrollX();

        int width = items[moveEndNum - 1].getWidth();
        // Assumes every tab has the target tab's width, which layoutItems gives them all.
        int tabStart = (moveEndNum - 1) * width;
        int tabEnd = width * moveEndNum;

        int target = scrollView.getScrollX();
        // Scrolls just far enough to bring the tab into view. Example: width 300 and moveEndNum 3
        // give a tab span of 600..900; a view 800 wide at scrollX 0 has activeEnd 800 < 900, so
        // the target is 100.
        if (tabStart < activeStart) {
            target += tabStart - activeStart;
        } else if (activeEnd < tabEnd) {
            target += tabEnd - activeEnd;
        }

        if (target != scrollView.getScrollX()) {
            scrollView.smoothScrollTo(target, 0);
        }

        // not laid out yet: retry on the next layout pass
        scrollPending = (activeEnd == 0);
    }

    private void setMoveEndNum( int moveEndNum ) {
        this.moveEndNum = moveEndNum;
    }

    private void setMoveStartNum( int moveStartNum ) {
        this.moveStartNum = moveStartNum;
    }

    private void layoutItems() {
        if (items == null || items.length == 0) return;
        // Up to three tabs split the screen width evenly (divisor = itemCount). With more, a
        // screen of 320dp or less fits 2.5 tabs, one under 643dp fits 3.5, and a wider one keeps
        // itemCount. Example: 4 tabs on a 1080px screen that is 360dp wide give a divisor of 3.5,
        // so each tab is 308px.
        final int divideBy3 = 3;
        final int maxWidth = 320;
        final float divideFour4 = 3.5F;
        float divisor = (float) itemCount;

        float pageWidth = ScreenUtils.getScreenWidth(context);
        int pageWidthDp = (int) UiUtils.pxToDp(pageWidth, context);

        if (itemCount > divideBy3) {
            if (pageWidthDp <= maxWidth) {
                divisor = 2.5f;
            } else if (pageWidthDp < 643) {
                divisor = divideFour4;
            }
        }

        for (int i = 0; i < itemCount; i++) {
            int itemWidth = (int) (pageWidth / divisor);
            RadioGroup.LayoutParams tabLayoutParams = new RadioGroup.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            items[i].setLayoutParams(tabLayoutParams);
        }

        // more than three tabs do not fit: make the tab row scrollable
        if (itemCount > divideBy3 && scrollView == null) {
            // The wrap happens only once; later calls keep the scroll view even if the tab count
            // falls to three or fewer.
            removeView(tabContainer);

            scrollView = new HorizontalScrollView(context);
            ViewGroup.LayoutParams scrollParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(scrollParam);

            scrollView.addView(tabContainer);
            addView(scrollView);
        }
    }

    @Override
    protected void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);

        // Forces a fresh measure and moves the margin anchor to the tab that is currently
        // selected. The pre-draw pass can then clear the old translation (selectorPending) without
        // the selector visibly jumping.
        selectorPending = true;

        tabWidth = 0;
        initialIndex = moveStartNum;

        layoutItems();
        setSelectorLocation(initialIndex);
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        super.onLayout(changed, l, t, r, b);

        // Runs on every layout pass; once tabWidth is known it only lays out the selector again
        // when its margin changes.
        setSelectorLocation(initialIndex);

        if (scrollPending) scrollToSelected();
    }

    /**
     * Rebuilds all tabs from the route list; a null list changes nothing. addItems must run first
     * because layoutItems and updateColors read the itemCount and items it sets, and tabWidth is
     * zeroed so the selector is measured against the new tab widths.
     */
    public void setItems( ArrayList<YNNaviWrapper.RouteData> items, boolean isDetour ) {
        if (items == null) return;
        tabGroup.removeAllViews();
        addItems(items, isDetour);

        layoutItems();
        tabWidth = 0;
        selector.setTranslationX(0);
        setSelectorLocation(initialIndex);
        updateColors();
    }

    /**
     * Checks the tab whose condition type + 1 equals type, animates the selector to it and records
     * its 1-based position with the beacon tracker; if nothing matches, every tab is left
     * unchecked. items must already be set.
     */
    public void setCheck( int type ) {
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(false);
            if (items[i].getMCondition().type + 1 == type) {
                items[i].setChecked(true);
                setMove(i);
                RouteSelectBeaconTracker.INSTANCE.setRootSelect(i + 1);
            }
        }

        scrollToSelected();
    }

    public void setColor( int aStyle ) {
        style = aStyle;
        updateColors();
    }

    /**
     * Walks the tab views in tabGroup, not items, and sets the starting selection without
     * animation: the start, end and anchor all become the matching 1-based position.
     */
    public void setDefaultChecked( int type ) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            ((RouteConditionTabView) tabGroup.getChildAt(i)).setChecked(false);
            if (((RouteConditionTabView) tabGroup.getChildAt(i)).getMCondition().type + 1 == type) {
                ((RouteConditionTabView) tabGroup.getChildAt(i)).setChecked(true);
                initialIndex = i + 1;
                setMoveStartNum(initialIndex);
                setMoveEndNum(initialIndex);
                setSelectorLocation(initialIndex);
            }
        }
    }

    public void setMove( int index ) {
        setMoveEndNum(index + 1);
        animateSelector();
    }

    /**
     * Changes only the anchor; the selector moves there on the next setSelectorLocation, for
     * example on layout.
     */
    public void setMoveInitNum( int initialIndex ) {
        this.initialIndex = initialIndex;
    }


    public void setOnCheckedChangeListener( RadioGroup.OnCheckedChangeListener changeListener ) {
        this.checkedChangeListener = changeListener;
    }

    /**
     * index is a 1-based tab position.
     */
    public void setSelectorLocation( final int index ) {
        if (tabWidth == 0) {
            // tab width is unknown until the next draw
            final View parentView = (View) getParent();

            parentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int selectorWidth = selector.getWidth();
                    LayoutParams params = (LayoutParams) selector.getLayoutParams();

                    if (items != null && items.length > 0) {
                        selectorWidth = items[0].getWidth();
                        // The selector takes one tab's width, so the centering terms cancel and
                        // leftMargin = (index - 1) * tabWidth. Example: index 3 and width 300 give
                        // 600.
                        params.width = items[0].getWidth();
                        selector.setLayoutParams(params);
                    }

                    // The listener removes itself, so each request places the selector once.
                    parentView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // With no tabs, returning false cancels this draw and leaves tabWidth at 0.
                    if (itemCount == 0) return false;
                    tabWidth = selectorWidth;
                    int leftMargin = tabWidth / 2 - (selectorWidth / 2) + ((index - 1) * tabWidth);
                    LayoutParams layoutparams = (LayoutParams) selector.getLayoutParams();
                    layoutparams.setMargins(leftMargin, 0, 0, 0);
                    selector.requestLayout();
                    setMoveStartNum(index);
                    setMoveEndNum(index);

                    if (selectorPending) {
                        selectorPending = false;
                        selector.setTranslationX(0);
                    }

                    return true;
                }
            });
        } else {
            int selectorWidth = selector.getWidth();
            int leftMargin = tabWidth / 2 - (selectorWidth / 2) + ((index - 1) * tabWidth);

            // A negative margin, as index 0 would give, leaves the selector where it is.
            if (leftMargin < 0) return;

            LayoutParams params = (LayoutParams) selector.getLayoutParams();
            // onLayout calls this on every pass: a new layout only when the margin moves.
            if (params.leftMargin == leftMargin) return;
            params.setMargins(leftMargin, 0, 0, 0);
            selector.requestLayout();
        }
    }

    private void addItems( ArrayList<YNNaviWrapper.RouteData> routeCondition, boolean isDetour ) {
        if (routeCondition == null || routeCondition.isEmpty()) return;
        // Highway and other routes are numbered separately in list order; for example highway,
        // general, highway become 1, 1, 2.
        itemCount = routeCondition.size();
        items = new RouteConditionTabView[itemCount];
        int hwCount = 0;
        int genericCount = 0;
        for (int i = 0; i < itemCount; i++) {
            int orderNum;
            if (routeCondition.get(i).isHighway) {
                orderNum = ++hwCount;
            } else {
                orderNum = ++genericCount;
            }
            items[i] = new RouteConditionTabView(context);
            items[i].bindRouteInfo(routeCondition.get(i), isDetour, orderNum);
            items[i].setOnClickListener(this::onItemClicked);
            // These weighted params are replaced by fixed widths when layoutItems runs.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            tabGroup.addView(items[i], params);
        }

        // A single route gets no selector.
        if (itemCount == 1) {
            selector.setVisibility(GONE);
        } else {
            selector.setVisibility(VISIBLE);
        }
    }
}
