package appcompat;

/**
 * The action bar the window decor supplies when the theme asks for one.
 */
public class WindowDecorActionBar extends ActionBar {
}
