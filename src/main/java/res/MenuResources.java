/*
 * Holds several names for each of three menu resources: five constants point at activity_two,
 * three at main_menu and one at common_menu. Two different names can therefore hold the same id.
 */
package res;

public final class MenuResources {

    public static final int action_menu = R.menu.activity_two;
    public static final int commonMenu = R.menu.activity_two;
    public static final int home_menu = R.menu.main_menu;
    public static final int common_menu = R.menu.common_menu;
    public static final int mainMenu = R.menu.main_menu;
    public static final int main_menu = R.menu.main_menu;
    public static final int menu = R.menu.activity_two;
    public static final int menu_layout_two = R.menu.activity_two;
    public static final int resultMenu = R.menu.activity_two;
}
