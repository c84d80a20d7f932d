package unnamed;

import st.STA;

public final class HttpRequest {
	
    public static String  MBOX_BASE_URL       = "http://api.example/";
    public static String  SNGAME_BASE_URL     = "http://portal.example/portal/";
    public static String  SNGAME_DEFAULT_URL  = "http://portal.example/portal/";
    /** host:port of the operator's gateway proxy, which HttpWorker tries when the direct route fails. */
    public static String  PROXY;

    // Settings (app properties): ServerUrl, the base URL; ServerProxy, the proxy (on the operator's
    // network 10.0.0.172:80). Runs and tests point both at this machine; without ServerProxy the
    // proxy route goes to the base URL's host.
    static {
        String url = STA.instance.getAppProperty("ServerUrl");
        if (url != null) {
            MBOX_BASE_URL = url;
        }
        PROXY = STA.instance.getAppProperty("ServerProxy");
        if (PROXY == null) {
            PROXY = MBOX_BASE_URL.substring(7, MBOX_BASE_URL.indexOf('/', 7));
        }
    }
	
	private String url;

	private byte body[];

	private Codec listener;

	private String method;
	
	private String contentType = "";
	
	/**
	 * Fixed at 5; there is no setter.
	 */
	private int retryCount = 5;
	
	public long startTime = 0;

    public HttpRequest(String url, byte[] body, Codec listener) {
        this.url     = url;
        this.body    = body;
        this.listener = listener;
        method = "GET";
    }
	
    public final void setUrl(String url){
        this.url = url;
    }
	public final String getMethod() {
		return method;
	}
	public final void setMethod(String method) {
		this.method = method;
	}
	public final String getUrl(){
        return url;
    }
	public final Codec getListener() {
		return listener;
	}

	/**
	 * Returns a copy so callers cannot change the stored body; null stays null.
	 */
	public final byte[] getBody() {
		byte[] temp = null;
		if(body != null)
		{
			temp = new byte[body.length];
			System.arraycopy(body, 0, temp, 0, temp.length);
		}
		return temp;
	}

	/**
	 * Stores a copy of the given array, or null when given null.
	 */
	public final void setBody(byte body[]) {
		this.body = null;
		if(body != null)
		{
			this.body = new byte[body.length];
			System.arraycopy(body, 0, this.body, 0, this.body.length);
		}
	}

	public final String getContentType() {
		return contentType;
	}

	public final void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public final int getRetryCount() {
		return retryCount;
	}
}
