/*
 * Turns a list of StyleConfig items into list rows, each row built from one inflated layout whose
 * parts are shown, hidden, colored and wired according to style fields on the item. In getView,
 * applyItemStyle first writes layout fields onto the item from its style kind (getTextGravity),
 * and then the bind methods read those fields in a fixed order. bindColors also writes derived
 * theme attributes back onto the item. The checkbox fields carry state between bindSlot and
 * bindListeners. listView, selectedView, selectedPosition and focusPending are shared by every
 * row, and the ListView-level listeners use them to tint the navigation icon of the selected or
 * focused row.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils;

/**
 * An item whose isSelected() is true is drawn as its own SettingRowView instead of the inflated
 * layout, and the row after it shows no divider.
 */
public class ItemListAdapter extends ArrayAdapter<StyleConfig> {

    /**
     * Layout inflated for every non-selected row; the same resource is also handed to ArrayAdapter
     * in the constructor.
     */
    private int layoutResId;

    /**
     * Set by bindSlot (slots 3, 4 and 5) for the row being bound and consumed and cleared by
     * bindListeners in the same getView, so these fields are meaningful only between those two
     * calls.
     */
    private SwitchRowView primaryCheckBox;
    private SwitchRowView secondaryCheckBox;
    private CheckableFrame plainCheckBox;
    /**
     * Row view and position whose navigation icon the selection listener last tinted with the
     * accent color; used to restore that row's own tint and opacity when selection moves on.
     * selectedPosition starts at 0 while selectedView starts null.
     */
    private View selectedView;
    private int selectedPosition;

    /**
     * Parent passed to the latest getView; the touch, selection and focus listeners cast it to
     * ListView, so this adapter must be attached to a ListView.
     */
    private ViewGroup listView;
    /**
     * Cleared by the first focus change on the list; on API levels below 21 that first event
     * changes nothing.
     */
    private boolean focusPending = true;

    private final Context context;

    /**
     * External callbacks; any of them may be null, and each click handler checks before forwarding
     * the row position.
     */
    private OnItemClickListener primaryClickListener;
    private OnItemClickListener secondaryClickListener;
    private OnItemClickListener tertiaryClickListener;
    private OnCheckedChangeListener checkedChangeListener;


    public ItemListAdapter(Context context, int resource, List<StyleConfig> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutResId = resource;
    }

    /**
     * Shows the item's hint text as a chip, placed according to the caption label's visibility,
     * which bindTextMode has already decided. With the caption label visible, a new chip is
     * created and becomes the label's whole chip list when iconPadding is 1 (styles 17 and 18),
     * otherwise its upper chip. With the caption label hidden, the layout's own simple chip is
     * reused. Pattern 4 and a color from getCornerRadius are applied in every case.
     */
    private void bindChip(View root, StyleConfig item) {
        if (item.getHintText() == null || item.getHintText().equals("")) {
            // ヒントテキストがない場合はチップを表示しない
            return;
        }
        CaptionLabel label = ViewFinder.findViewCached(root, R.id.component_caption_label);
        SimpleChip chip;
        if (label.getVisibility() == View.VISIBLE) {
            chip = new SimpleChip(context, null);
            if (item.getIconPadding() == 1) {
                ArrayList<SimpleChip> chips = new ArrayList<>();
                chips.add(chip);
                label.setChips(chips);
            } else {
                label.setUpperChip(chip);
            }
        } else {
            chip = ViewFinder.findViewCached(root, R.id.component_simple_chip);
            chip.setVisibility(View.VISIBLE);
        }
        chip.setPattern(4);
        chip.setColor(item.getCornerRadius());
        chip.setText(item.getHintText());
    }

    /**
     * Shows the item's own chip list. With the caption label visible the whole list is handed
     * over, even when empty. This runs after bindChip, so its setChips call comes second. With the
     * label hidden, an empty list changes nothing. A non-empty list hides the single chip that
     * bindChip may have shown and fills the simple_chips container instead.
     */
    private void bindChips(View root, StyleConfig item) {
        ArrayList<SimpleChip> chips = item.getChips();
        if (chips == null) {
            return;
        }
        CaptionLabel label = ViewFinder.findViewCached(root, R.id.component_caption_label);
        if (label.getVisibility() == View.VISIBLE) {
            label.setChips(chips);
        } else {
            if (chips.size() <= 0) {
                return;
            }
            ViewFinder.findViewCached(root, R.id.component_simple_chip).setVisibility(View.GONE);
            LinearLayout container = ViewFinder.findViewCached(root, R.id.simple_chips);
            container.setVisibility(View.VISIBLE);
            // Clears chips and spacers left in this container by an earlier bind.
            container.removeAllViews();
            // Each chip is followed by a spacer one xs padding wide, so the container ends with a
            // spacer.
            for (SimpleChip chip : chips) {
                Space space = new Space(context);
                space.setLayoutParams(new LinearLayout.LayoutParams(
                        context.getResources().getDimensionPixelSize(R.dimen.component_padding_xs), LinearLayout.LayoutParams.MATCH_PARENT));
                // 既に親がある場合は外してから追加する
                ViewGroup parent = (ViewGroup) chip.getParent();
                if (parent != null) {
                    parent.removeView(chip);
                }
                container.addView(chip);
                container.addView(space);
            }
            LayoutUtils.hideOverflowChips(container);
        }
    }

    /**
     * The item's spacing (0, 2, 3 or 4 when applyItemStyle sets it) chooses four values stored
     * back on the item. count is the background color attribute, and 0 means no background.
     * selectedIndex is the attribute for the unselected text and pressed color. maxCount is the
     * icon tint attribute, or -1 for no tint. opacity is a percentage. For example, style 12 sets
     * spacing 2, giving an opaque icon and primary = false.
     */
    private void bindColors(View root, StyleConfig item) {
        // Stays true except for spacing 2, where the icon button, clickable icon and clickable
        // label keep the colors they already have.
        boolean primary = true;
        LinearLayout material = ViewFinder.findViewCached(root, R.id.ripple_material);
        LinearLayout ripple = ViewFinder.findViewCached(root, R.id.ripple_container);
        TextView titleText = ViewFinder.findViewCached(root, R.id.text_title);
        CaptionLabel captionLabel = ViewFinder.findViewCached(root, R.id.component_caption_label);
        OverlineLabel overlineLabel = ViewFinder.findViewCached(root, R.id.component_overline_label);
        ClickableIcon clickableIcon = ViewFinder.findViewCached(root, R.id.component_clickable_icon);
        IconButton iconButton = ViewFinder.findViewCached(root, R.id.component_icon_button);
        ClickableLabel clickableLabel = ViewFinder.findViewCached(root, R.id.component_clickable_label);
        SystemIcon fullNavi = ViewFinder.findViewCached(root, R.id.navi_state_guide_setting);
        switch (item.getSpacing()) {
            case 1:
                item.setCount(0);
                item.setSelectedIndex(R.attr.uikit_attr_03d0);
                item.setMaxCount(R.attr.uikit_attr_03d0);
                item.setOpacity(context.getResources().getInteger(R.integer.opacity_secondary_icon));
                break;
            case 2:
                item.setCount(R.attr.uikit_attr_04a2);
                item.setSelectedIndex(R.attr.uikit_attr_042d);
                item.setMaxCount(R.attr.uikit_attr_042d);
                item.setOpacity(100.f);
                primary = false;
                break;
            case 3:
                item.setCount(R.attr.uikit_attr_04a2);
                item.setSelectedIndex(R.attr.uikit_attr_03d0);
                item.setMaxCount(-1);
                item.setOpacity(context.getResources().getInteger(R.integer.opacity_secondary_icon));
                break;
            case 4:
                item.setCount(0);
                item.setSelectedIndex(R.attr.uikit_attr_03d0);
                item.setMaxCount(-1);
                item.setOpacity(100.f);
                break;
            default:
                item.setCount(R.attr.uikit_attr_04a2);
                item.setSelectedIndex(R.attr.uikit_attr_03d0);
                item.setMaxCount(R.attr.uikit_attr_03d0);
                item.setOpacity(context.getResources().getInteger(R.integer.opacity_secondary_icon));
                break;
        }

        // ripple color
        GradientDrawable background = new GradientDrawable();
        // With count 0 (spacing 1 or 4) the background drawable gets no color.
        if (item.getCount() != 0) {
            background.setColor(context.getResources().getColor(ThemeUtils.resolveThemeAttr(item.getCount(), context)));
        }
        GradientDrawable transparent = new GradientDrawable();
        transparent.setColor(Color.TRANSPARENT);
        GradientDrawable pressed = new GradientDrawable();
        // Pressed color is the selectedIndex color at the default ripple opacity; the selected
        // color below uses the uikit_attr_042d color at the checked ripple opacity.
        pressed.setColor(ThemeUtils.withAlpha(context.getResources().getColor(ThemeUtils.resolveThemeAttr(item.getSelectedIndex(), context)), context.getResources().getInteger(R.integer.opacity_ripple_default)));
        GradientDrawable checked = new GradientDrawable();
        int accent = context.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context));
        checked.setColor(ThemeUtils.withAlpha(context.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context)), context.getResources().getInteger(R.integer.opacity_ripple_checked)));
        // StateListDrawable takes the first state set that matches, so pressed is listed first and
        // wins over selected; a row neither pressed nor selected falls through to transparent.
        StateListDrawable ripple_derivative = new StateListDrawable();
        ripple_derivative.addState(new int[]{android.R.attr.state_pressed}, pressed);
        ripple_derivative.addState(new int[]{android.R.attr.state_selected}, checked);
        ripple_derivative.addState(new int[]{-android.R.attr.state_selected}, transparent);

        // finalize color
        material.setBackground(background);
        ripple.setBackground(ripple_derivative);
        // Title, caption and overline text use the selectedIndex color when unselected and the
        // uikit_attr_042d color when selected.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_selected}
                },
                new int[]{
                        context.getResources().getColor(ThemeUtils.resolveThemeAttr(item.getSelectedIndex(), context)),
                        context.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context)),
                }
        );
        titleText.setTextColor(colors);
        captionLabel.setTextColor(colors);
        overlineLabel.setTextColor(colors);
        // With a tint attribute, the icon gets a selection-dependent tint and per-state alpha.
        // Without one (maxCount -1, spacing 3 or 4), it only gets a fixed alpha from opacity, e.g.
        // 100 becomes 1.0.
        if (item.getMaxCount() != -1) {
            fullNavi.applyTintWithAlphas(new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_selected},
                                    new int[]{android.R.attr.state_selected}
                            },
                            new int[]{
                                    context.getResources().getColor(ThemeUtils.resolveThemeAttr(item.getMaxCount(), context)),
                                    context.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context)),
                            }
                    ),
                    new StateAlphas(
                            new int[]{0, android.R.attr.state_selected},
                            new int[]{context.getResources().getInteger(R.integer.opacity_secondary_icon), 100}
                    )
            );
        } else {
            fullNavi.setAlpha(item.getOpacity() / 100.f);
        }
        if (primary) {
            iconButton.setColor(6);
            clickableIcon.setColors(2);
            clickableLabel.setColor(0);
        }
    }

    /**
     * Picks a minimum row height from orientation, which applyItemStyle sets to 1 for most styles
     * and to 2 for styles 7 to 9; other values use the one-line height. Only the minimum is set,
     * so taller content can still grow the row.
     */
    private void bindHeight(View root, StyleConfig item) {
        int height;
        switch (item.getOrientation()) {
            case 1:
                height = context.getResources().getDimensionPixelSize(2131165785);
                break;
            case 2:
                height = context.getResources().getDimensionPixelSize(2131165780);
                break;
            default:
                height = context.getResources().getDimensionPixelSize(R.dimen.component_row_height_1line);
                break;
        }
        LinearLayout content = ViewFinder.findViewCached(root, R.id.ripple_container);
        content.setMinimumHeight(height);
    }

    /**
     * Reserves room on the right of the caption label for the visible buttons, so it must run
     * after bindSlot has set their visibility. Each visible button adds its icon size plus two
     * horizontal margins, and the view with id button2 adds one more margin. For example, with a
     * 24 px icon and 16 px margins, ids button1 and button2 visible give 56 + 72 = 128 px, and the
     * chips get 64 px.
     */
    private void bindMargins(View root, StyleConfig item) {
        IconButton button1 = ViewFinder.findViewCached(root, R.id.button1);
        IconButton button2 = ViewFinder.findViewCached(root, R.id.button3);
        IconButton button3 = ViewFinder.findViewCached(root, R.id.button2);
        CaptionLabel label = ViewFinder.findViewCached(root, R.id.component_caption_label);
        int margin = 0;
        int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.component_icon_size_secondary);
        int buttonMargin = context.getResources().getDimensionPixelSize(R.dimen.component_margin_horizontal);
        int singleMargin = buttonSize + buttonMargin * 2;
        if (button1.getVisibility() == View.VISIBLE) {
            margin += singleMargin;
        }
        if (button2.getVisibility() == View.VISIBLE) {
            margin += singleMargin;
        }
        if (button3.getVisibility() == View.VISIBLE) {
            margin += singleMargin + context.getResources().getDimensionPixelSize(R.dimen.component_margin_horizontal);
        }
        label.setMainTextRightMargin(margin);
        label.setSubRightPadding(0, margin);
        label.setSubRightPadding(1, margin);
        label.setChipsRightMargin(margin / 2);
    }

    /**
     * Builds this row's listeners, which capture position, and attaches them. It also sets the
     * selection and focus listeners on the whole ListView, replacing those from the previously
     * bound row. It must run after bindSlot so the checkbox fields hold this row's control.
     */
    private void bindListeners(View root, int position) {
        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {
                // When a row with a navigation icon becomes selected, that icon gets the accent
                // tint at full alpha. The previously selected row's icon goes back to its item's
                // tint (if it has one) and opacity.
                if (view == null) {
                    return;
                }
                if (view.isSelected() && ViewFinder.findViewCached(view, R.id.navi_state_guide_setting) != null) {
                    int tintColor = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context);
                    // On the first selection selectedView is still null, so only the new row is
                    // tinted.
                    if (selectedView != null && selectedPosition >= 0) {
                        ((SystemIcon) ViewFinder.findViewCached(view, R.id.navi_state_guide_setting)).setTint(tintColor);
                        ((SystemIcon) ViewFinder.findViewCached(view, R.id.navi_state_guide_setting)).setAlpha(1.f);
                        if (getItem(selectedPosition).getMaxCount() != -1) {
                            ((SystemIcon) ViewFinder.findViewCached(selectedView, R.id.navi_state_guide_setting)).setTint(ThemeUtils.resolveThemeAttr(getItem(selectedPosition).getMaxCount(), context));
                        }
                        ((SystemIcon) ViewFinder.findViewCached(selectedView, R.id.navi_state_guide_setting)).setAlpha(getItem(selectedPosition).getOpacity() / 100.f);
                    } else {
                        ((SystemIcon) ViewFinder.findViewCached(view, R.id.navi_state_guide_setting)).setTint(tintColor);
                        ((SystemIcon) ViewFinder.findViewCached(view, R.id.navi_state_guide_setting)).setAlpha(1.f);
                    }
                    // When selection lands anywhere but position 0, the list's first child view
                    // also has its icon reset, using the tint and opacity of the item at the
                    // previously selected position.
                    if (position2 != 0) {
                        if (getItem(selectedPosition).getMaxCount() != -1) {
                            ((SystemIcon) ViewFinder.findViewCached(parent.getChildAt(0), R.id.navi_state_guide_setting)).setTint(ThemeUtils.resolveThemeAttr(getItem(selectedPosition).getMaxCount(), context));
                        }
                        ((SystemIcon) ViewFinder.findViewCached(parent.getChildAt(0), R.id.navi_state_guide_setting)).setAlpha(getItem(selectedPosition).getOpacity() / 100.f);
                    }
                    // Recorded so the next selection change can restore this row.
                    selectedView = view;
                    selectedPosition = position2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        // Tints the navigation icon of the list's first child with the accent color while the list
        // has focus, and restores item 0's tint and opacity when focus leaves. It does nothing if
        // the list has no children or that child has no navigation icon.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int tintColor = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context);

                ListView listView = (ListView) view;
                View header = listView.getChildAt(0);
                if (header == null) {
                    return;
                }
                if (focusPending) {
                    focusPending = false;
                    // 初回のフォーカスでは SDK_INT が 21 未満なら何もしない
                    if (Build.VERSION.SDK_INT < 21) {
                        return;
                    }
                }
                if (ViewFinder.findViewCached(header, R.id.navi_state_guide_setting) == null) {
                    // 先頭の項目にアイコンがない場合は何もしない
                    return;
                }
                SystemIcon naviIcon = ViewFinder.findViewCached(header, R.id.navi_state_guide_setting);
                if (hasFocus) {
                    // The accent tint is applied only when the icon already carries a tint.
                    if (naviIcon.getTint() != null) {
                        // フォーカス時 -> アクセントカラー
                        naviIcon.setTint(tintColor);
                        naviIcon.setAlpha(1.f);
                    }
                } else {
                    // If item 0 has no tint attribute (maxCount -1), the icon is left as the focus
                    // branch set it.
                    if (getItem(0) == null || getItem(0).getMaxCount() == -1) {
                        return;
                    }
                    // フォーカス解除時 -> 項目の色に戻す
                    naviIcon.setTint(ThemeUtils.resolveThemeAttr(getItem(0).getMaxCount(), context));
                    naviIcon.setAlpha(getItem(0).getOpacity() / 100.f);
                }
            }
        };

        // Writes the new state into the item's closable flag, which bindSlot reads through
        // setChecked(item.isClosable()), and then notifies the external listener with the row
        // position.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (getItem(position) != null) {
                    getItem(position).setClosable(b);
                }
                if (ItemListAdapter.this.checkedChangeListener != null) {
                    ItemListAdapter.this.checkedChangeListener.onCheckedChanged(position, b);
                }
            }
        };

        View.OnClickListener primaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ItemListAdapter.this.primaryClickListener != null) {
                    ItemListAdapter.this.primaryClickListener.onItemClick(position);
                }
            }
        };

        View.OnClickListener secondaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ItemListAdapter.this.secondaryClickListener != null) {
                    ItemListAdapter.this.secondaryClickListener.onItemClick(position);
                }
            }
        };

        View.OnClickListener tertiaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ItemListAdapter.this.tertiaryClickListener != null) {
                    ItemListAdapter.this.tertiaryClickListener.onItemClick(position);
                }
            }
        };

        // Drives the pressed state by hand, so the pressed drawable from bindColors shows.
        // Returning true consumes every event, so the row's own click handling never sees them. On
        // ACTION_UP the ListView is told of an item click with id R.id.ripple_material, which is
        // the id its OnItemClickListener receives. ACTION_MOVE leaves the pressed state as it is.
        View.OnTouchListener rippleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        view.setPressed(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        view.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 指を離したときに項目のクリックとして通知する
                        view.setPressed(false);
                        ((ListView) listView).performItemClick(view, position, R.id.ripple_material);
                        break;
                }
                return true;
            }
        };

        // Whichever checkbox bindSlot created for this row gets the listener. The fields are then
        // cleared so a later row without a checkbox cannot attach its listener to this row's
        // control.
        if (primaryCheckBox != null) {
            primaryCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        if (secondaryCheckBox != null) {
            secondaryCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        if (plainCheckBox != null) {
            plainCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        primaryCheckBox = null;
        secondaryCheckBox = null;
        plainCheckBox = null;

        // Ids component_icon_button, button3, component_clickable_icon and
        // component_clickable_label forward to the primary listener; button1 goes to the secondary
        // listener and button2 to the tertiary listener.
        ViewFinder.<IconButton>findViewCached(root, R.id.component_icon_button).setOnClickListener(primaryClickListener);
        ViewFinder.<IconButton>findViewCached(root, R.id.button3).setOnClickListener(primaryClickListener);
        ViewFinder.<IconButton>findViewCached(root, R.id.button1).setOnClickListener(secondaryClickListener);
        ViewFinder.<IconButton>findViewCached(root, R.id.button2).setOnClickListener(tertiaryClickListener);
        ViewFinder.<ClickableIcon>findViewCached(root, R.id.component_clickable_icon).setOnClickListener(primaryClickListener);
        ViewFinder.<ClickableLabel>findViewCached(root, R.id.component_clickable_label).setOnClickListener(primaryClickListener);

        root.setOnTouchListener(rippleTouchListener);

        ((ListView) listView).setOnItemSelectedListener(selectedListener);
        ((ListView) listView).setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Shows one element of the row chosen by slot (0 to 9) and leaves the others as they are.
     * getView calls it three times, with minWidth, minHeight and maxWidth, so a row can combine up
     * to three slots. Fields such as titleSize, iconSize and subtitleSize carry image resources
     * here. For example, style 0 gives slot 0, the navigation icon with the titleSize image, plus
     * slot 2, the circle button with pattern 1.
     */
    private void bindSlot(View root, StyleConfig item, int slot) {
        LinearLayout checkScalar1 = ViewFinder.findViewCached(root, R.id.ripple_scalar1);
        LinearLayout checkScalar2 = ViewFinder.findViewCached(root, R.id.ripple_scalar2);
        LinearLayout infoContainer = ViewFinder.findViewCached(root, R.id.info_container);
        Space invalid1 = ViewFinder.findViewCached(root, R.id.invalid1);
        Space invalid2 = ViewFinder.findViewCached(root, R.id.invalid2);
        Space ripple_horizontal1 = ViewFinder.findViewCached(root, R.id.ripple_horizontal1);
        Space ripple_horizontal2 = ViewFinder.findViewCached(root, R.id.ripple_horizontal2);
        ClickableIcon clickableIcon = ViewFinder.findViewCached(root, R.id.component_clickable_icon);
        IconButton primaryCircleButton = ViewFinder.findViewCached(root, R.id.component_icon_button);
        IconButton secondaryIconButton = ViewFinder.findViewCached(root, R.id.button1);
        IconButton tertiaryIconButton = ViewFinder.findViewCached(root, R.id.button3);
        IconButton units = ViewFinder.findViewCached(root, R.id.button2);
        TextView distanceUnits = ViewFinder.findViewCached(root, R.id.distance_units);
        ClickableLabel clickableLabel = ViewFinder.findViewCached(root, R.id.component_clickable_label);
        SimpleLabel simpleLabel = ViewFinder.findViewCached(root, R.id.component_simple_label);
        SystemIcon systemIcon = ViewFinder.findViewCached(root, R.id.system_icon_overlap);
        SystemIcon fullNavi = ViewFinder.findViewCached(root, R.id.navi_state_guide_setting);
        switch (slot) {
            case 0:
                checkScalar2.setVisibility(View.VISIBLE);
                fullNavi.setVisibility(View.VISIBLE);
                fullNavi.setImageResource(item.getTitleSize());
                break;
            case 1:
                clickableIcon.setVisibility(View.VISIBLE);
                clickableIcon.setImageResource(item.getIconSize());
                break;
            case 2:
                ripple_horizontal1.setVisibility(View.VISIBLE);
                ripple_horizontal2.setVisibility(View.VISIBLE);
                primaryCircleButton.setVisibility(View.VISIBLE);
                primaryCircleButton.setSize(0);
                primaryCircleButton.setIconImageDrawable(item.getIconSize());
                // A paddingTop of -1 keeps the circle button's existing patterns; styles 0, 2, 7,
                // 8, 10 and 11 set it to 1.
                if (item.getPaddingTop() != -1) {
                    primaryCircleButton.setPatterns(item.getPaddingTop());
                }
                break;
            case 3:
                checkScalar1.setVisibility(View.VISIBLE);
                // Slots 3, 4 and 5 create a fresh control on every bind, checked from the item's
                // closable flag, and keep it in a field for bindListeners.
                primaryCheckBox = new SwitchRowView(context, null);
                primaryCheckBox.setAppearance(0);
                primaryCheckBox.setChecked(item.isClosable());
                if (primaryCheckBox.getParent() != null) {
                    ((ViewGroup) primaryCheckBox.getParent()).removeView(primaryCheckBox);
                }
                checkScalar1.addView(primaryCheckBox);
                break;
            case 4:
                checkScalar1.setVisibility(View.VISIBLE);
                secondaryCheckBox = new SwitchRowView(context, null);
                secondaryCheckBox.setAppearance(1);
                secondaryCheckBox.setChecked(item.isClosable());
                if (secondaryCheckBox.getParent() != null) {
                    ((ViewGroup) secondaryCheckBox.getParent()).removeView(secondaryCheckBox);
                }
                checkScalar1.addView(secondaryCheckBox);
                break;
            case 5:
                checkScalar1.setVisibility(View.VISIBLE);
                plainCheckBox = new CheckableFrame(context, null);
                plainCheckBox.setChecked(item.isClosable());
                if (plainCheckBox.getParent() != null) {
                    ((ViewGroup) plainCheckBox.getParent()).removeView(plainCheckBox);
                }
                checkScalar1.addView(plainCheckBox);
                break;
            case 6:
                clickableLabel.setVisibility(View.VISIBLE);
                clickableLabel.setText(item.getFooterText());
                clickableLabel.setWidthMode(0, 0);
                clickableLabel.setTypography(0);
                break;
            case 7:
                simpleLabel.setVisibility(View.VISIBLE);
                simpleLabel.setEllipsisAndWidth(0, 0);
                simpleLabel.setTextLines(1);
                simpleLabel.setText(item.getFooterText());
                // Slot 7 takes typography from paddingBottom, text color from paddingLeft and
                // alpha from scale; styles 10 and 11 set all three.
                simpleLabel.setTypography(item.getPaddingBottom());
                simpleLabel.setTextColor(item.getPaddingLeft());
                simpleLabel.setAlpha(item.getScale());
                break;
            case 8:
                ripple_horizontal1.setVisibility(View.VISIBLE);
                ripple_horizontal2.setVisibility(View.VISIBLE);
                systemIcon.setVisibility(View.VISIBLE);
                systemIcon.setImageResource(item.getIconSize());
                break;
            case 9:
                invalid1.setVisibility(View.VISIBLE);
                invalid2.setVisibility(View.VISIBLE);
                tertiaryIconButton.setVisibility(View.VISIBLE);
                tertiaryIconButton.setIconImageDrawable(item.getIconSize());
                // In slot 9 a titleSize or subtitleSize of -1 leaves the extra button, or the
                // units button with its text, hidden.
                if (item.getTitleSize() != -1) {
                    secondaryIconButton.setVisibility(View.VISIBLE);
                    secondaryIconButton.setIconImageDrawable(item.getTitleSize());
                }
                if (item.getSubtitleSize() != -1) {
                    infoContainer.setVisibility(View.VISIBLE);
                    units.setVisibility(View.VISIBLE);
                    distanceUnits.setVisibility(View.VISIBLE);
                    units.setIconImageDrawable(item.getSubtitleSize());
                    distanceUnits.setText(item.getTagText());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites the item's layout fields from its style kind (getTextGravity, 0 to 19); fields a
     * case does not set keep their earlier values, and unknown kinds change nothing. orientation
     * feeds bindHeight, marginLeft bindTextMode, minWidth, minHeight and maxWidth the three slots,
     * spacing bindColors, paddingTop the circle button, and iconPadding bindChip. For example,
     * style 10 gives a one-line title, the navigation icon and a slot-7 label whose alpha is the
     * secondary icon opacity divided by 100.
     */
    private void applyItemStyle(StyleConfig item) {
        // スタイル種別ごとに行の構成を設定する
        switch (item.getTextGravity()) {
            case 0:
                item.setOrientation(1);
                item.setMarginLeft(0);
                item.setMinWidth(0);
                item.setMinHeight(2);
                item.setSpacing(0);
                item.setPaddingTop(1);
                break;
            case 1:
                item.setOrientation(1);
                item.setMarginLeft(0);
                item.setMinWidth(0);
                item.setSpacing(0);
                break;
            case 2:
                item.setOrientation(1);
                item.setMarginLeft(2);
                item.setMinWidth(0);
                item.setMinHeight(2);
                item.setSpacing(0);
                item.setPaddingTop(1);
                break;
            case 3:
                item.setOrientation(1);
                item.setMarginLeft(2);
                item.setMinWidth(0);
                item.setSpacing(0);
                break;
            case 4:
                item.setOrientation(1);
                item.setMinWidth(0);
                item.setMinHeight(3);
                break;
            case 5:
                item.setOrientation(1);
                item.setMinWidth(0);
                item.setMinHeight(5);
                break;
            case 6:
                item.setOrientation(1);
                item.setMinWidth(0);
                item.setMinHeight(4);
                break;
            case 7:
                item.setOrientation(2);
                item.setMarginLeft(2);
                item.setMinWidth(0);
                item.setMinHeight(2);
                item.setSpacing(0);
                item.setPaddingTop(1);
                break;
            case 8:
                item.setOrientation(2);
                item.setMarginLeft(2);
                item.setMinWidth(2);
                item.setSpacing(0);
                item.setPaddingTop(1);
                break;
            case 9:
                item.setOrientation(2);
                // Style 9 disables the item; isEnabled is passed to the caption label in
                // bindTextMode.
                item.setEnabled(false);
                item.setMarginLeft(2);
                item.setMinWidth(9);
                item.setSpacing(0);
                break;
            case 10:
                item.setOrientation(1);
                item.setMarginLeft(0);
                item.setMinWidth(0);
                item.setMinHeight(7);
                item.setSpacing(0);
                item.setPaddingTop(1);
                item.setPaddingBottom(2131821804);
                item.setPaddingLeft(R.attr.uikit_attr_03d0);
                item.setScale(context.getResources().getInteger(R.integer.opacity_secondary_icon) / 100.f);
                break;
            case 11:
                item.setOrientation(1);
                item.setMarginLeft(0);
                item.setMinWidth(0);
                item.setMinHeight(2);
                item.setMaxWidth(7);
                item.setSpacing(0);
                item.setPaddingTop(1);
                item.setPaddingBottom(2131821804);
                item.setPaddingLeft(R.attr.uikit_attr_03d0);
                item.setScale(context.getResources().getInteger(R.integer.opacity_secondary_icon) / 100.f);
                break;
            case 12:
                item.setOrientation(1);
                item.setMarginLeft(0);
                item.setMinWidth(0);
                item.setSpacing(2);
                break;
            case 13:
                item.setOrientation(1);
                item.setMarginLeft(2);
                item.setSpacing(0);
                item.setMinWidth(0);
                break;
            case 14:
                item.setOrientation(1);
                item.setMarginLeft(2);
                item.setSpacing(3);
                item.setMinWidth(0);
                break;
            case 15:
                item.setOrientation(1);
                item.setMarginLeft(3);
                item.setMinWidth(0);
                item.setSpacing(0);
                break;
            case 16:
                item.setOrientation(1);
                item.setMarginLeft(3);
                item.setMinWidth(0);
                item.setMinHeight(7);
                item.setSpacing(0);
                break;
            case 17:
                item.setOrientation(1);
                item.setMarginLeft(3);
                item.setMinWidth(0);
                item.setIconPadding(1);
                item.setSpacing(0);
                break;
            case 18:
                item.setOrientation(1);
                item.setMarginLeft(3);
                item.setMinWidth(0);
                item.setIconPadding(1);
                item.setSpacing(3);
                break;
            case 19:
                item.setOrientation(1);
                item.setMinWidth(0);
                item.setMinHeight(8);
                item.setSpacing(4);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the title into all three text views and the subtitle into the two labels, so which one
     * appears depends only on the visibility set by bindTextMode. A marginRight of 1 selects the
     * Subheading1 appearance; any other value selects Headline6.
     */
    private void bindTexts(View root, StyleConfig item) {
        TextView v1 = ViewFinder.findViewCached(root, R.id.text_title);
        CaptionLabel v2 = ViewFinder.findViewCached(root, R.id.component_caption_label);
        OverlineLabel v3 = ViewFinder.findViewCached(root, R.id.component_overline_label);
        // プライマリテキスト
        v1.setText(item.getTitleText());
        final int themeResId = item.getMarginRight() == 1 ?
                R.style.YiabnsTextAppearance_Subheading1 : R.style.YiabnsTextAppearance_Headline6;
        v1.setTextAppearance(context, themeResId);

        v2.setMainText(item.getTitleText());
        v2.setCaptionText(item.getSubtitleText());

        v3.setMainText(item.getTitleText());
        v3.setCaptionText(item.getSubtitleText());
    }

    /**
     * marginLeft 1 shows a multi-line title, 2 the caption label, 3 the overline label, and any
     * other value a single-line title. The label modes pass the item's enabled flag and 3 to the
     * label.
     */
    private void bindTextMode(View root, StyleConfig item) {
        TextView v1 = ViewFinder.findViewCached(root, R.id.text_title);
        CaptionLabel v2 = ViewFinder.findViewCached(root, R.id.component_caption_label);
        OverlineLabel v3 = ViewFinder.findViewCached(root, R.id.component_overline_label);
        switch (item.getMarginLeft()) {
            case 1:
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.GONE);
                v1.setSingleLine(false);
                v1.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 2:
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.VISIBLE);
                v3.setVisibility(View.GONE);
                v2.setTextOptions(item.isEnabled(), 3);
                break;
            case 3:
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.VISIBLE);
                v3.setEllipsizeOptions(item.isEnabled(), 3);
                break;
            default:
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.GONE);
                v1.setSingleLine(true);
                v1.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listView = parent;
        StyleConfig item = getItem(position);
        // Content is bound only when no view is passed in. Since getItemViewType gives each
        // position its own type, a passed-in view was built for this same position and is returned
        // unchanged, including its enabled state and alpha.
        if (convertView == null) {
            int dividerColor = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context);
            float dividerOpacity = context.getResources().getInteger(R.integer.opacity_divider) / 100.f;
            // Inflated with a null root, so the layout params of the layout's root element are not
            // applied here.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            View view = convertView;
            if (item != null) {
                // A selected item is returned as its SettingRowView (created if absent) with its
                // top divider shown, skipping all binding and the enabled handling below.
                if (item.isSelected()) {
                    SettingRowView colorThemeChooser = item.getColorTheme();
                    if (colorThemeChooser == null) {
                        colorThemeChooser = new SettingRowView(context, null);
                    }
                    SimpleDivider header_divider = ViewFinder.findViewCached(colorThemeChooser, 2131298052);
                    header_divider.setVisibility(View.VISIBLE);
                    header_divider.setColor(dividerColor);
                    header_divider.setAlpha(dividerOpacity);
                    return colorThemeChooser;
                }
                // Order matters: applyItemStyle writes the fields the binders read. bindSlot sets
                // button visibility for bindMargins and the checkbox fields for bindListeners.
                // bindTextMode sets the caption visibility that bindChip and bindChips test.
                applyItemStyle(item);
                bindSlot(view, item, item.getMinWidth());
                bindSlot(view, item, item.getMinHeight());
                bindSlot(view, item, item.getMaxWidth());
                bindHeight(view, item);
                bindTextMode(view, item);
                bindTexts(view, item);
                bindColors(view, item);
                bindChip(view, item);
                bindChips(view, item);
                bindMargins(view, item);
                bindListeners(view, position);

                // divider
                SimpleDivider item_divider = ViewFinder.findViewCached(convertView, R.id.item_divider);
                item_divider.setColor(dividerColor);
                item_divider.setAlpha(dividerOpacity);
                // Matching gap sizes pick the divider width: both 0 give widths 1, and both 1 give
                // widths 2. Any other pair gives 0, e.g. previous 0 and current 1. The divider is
                // hidden on the first row, for gap size 4, and below a selected item.
                if (position == 0 || item.getGapSize() == 4) {
                    item_divider.setVisibility(View.GONE);
                } else {
                    StyleConfig previousItem = getItem(position - 1);
                    if (previousItem != null) {
                        if (previousItem.isSelected()) {
                            item_divider.setVisibility(View.GONE);
                        } else {
                            int previousSpacing = previousItem.getGapSize();
                            int currentSpacing = item.getGapSize();
                            if (previousSpacing == currentSpacing && currentSpacing == 0) {
                                item_divider.setWidths(1);
                            } else if (previousSpacing == currentSpacing && currentSpacing == 1) {
                                item_divider.setWidths(2);
                            } else {
                                item_divider.setWidths(0);
                            }
                        }
                    }
                }
                // The bottom divider is shown only on the last row, and only when that item is
                // editable.
                if (item.isEditable() && position == getCount() - 1) {
                    SimpleDivider list_divider = ViewFinder.findViewCached(convertView, R.id.list_divider);
                    list_divider.setColor(dividerColor);
                    list_divider.setAlpha(dividerOpacity);
                    list_divider.setVisibility(View.VISIBLE);
                }
            }
            float disabledOpacity = context.getResources().getInteger(R.integer.opacity_disabled) / 100.f;
            // Rows whose item is not visible are disabled and drawn at the disabled opacity.
            if (!isEnabled(position)) {
                convertView.setEnabled(false);
                convertView.setAlpha(disabledOpacity);
            } else {
                convertView.setEnabled(true);
                convertView.setAlpha(1.f);
            }
        }
        return convertView;
    }

    /**
     * One type per position, so a view is recycled only back into the position it was built for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Must equal the item count, so that every value getItemViewType returns is a valid type below
     * this count; at least 1, which a ListView needs for an empty list (a search with no results).
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, super.getCount());
    }

    /**
     * The item's visible flag decides whether its row can be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isVisible();
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnPrimaryClickListener(OnItemClickListener listener) {
        primaryClickListener = listener;
    }

    public void setOnSecondaryClickListener(OnItemClickListener listener) {
        secondaryClickListener = listener;
    }

    public void setOnTertiaryClickListener(OnItemClickListener listener) {
        tertiaryClickListener = listener;
    }

    /**
     * Receives the row position and new checked state after the item's closable flag has been
     * updated.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(int position, boolean checked);
    }

    /**
     * Receives the adapter position of the row whose control was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
