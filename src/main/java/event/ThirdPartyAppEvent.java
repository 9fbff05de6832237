package event;

/** EventBus event: open another app through the deep link url (HomeActivity starts it). */
public class ThirdPartyAppEvent {
    private final String url;

    public ThirdPartyAppEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
