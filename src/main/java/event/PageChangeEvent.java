package event;

/** EventBus event: the H5 page in WebViewActivity moved on to another page. */
public class PageChangeEvent {
}
