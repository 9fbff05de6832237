package home;

/**
 * Home tab state shared with its fragment: when reloadHome is 1, the home page's next page start
 * loads the stored home URL instead (and resets the flag to 0).
 */
public class HomeState {
    public static int reloadHome = 0;
}
