package brand;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;

/**
 * One group of brand icons of the brand icon settings (written from its callers,
 * BrandIconRepository and the brand icon screens): its name, code and image file, and its icons.
 */
public class BrandCategory {
    private final String name;
    private final String code;
    private final String image;
    private final List<BrandIcon> children = new ArrayList<>();

    public BrandCategory(String name, String code, String image) {
        this.name = name;
        this.code = code;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImage() {
        return image;
    }

    public void addIcon(BrandIcon icon) {
        children.add(icon);
    }

    public List<BrandIcon> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
