package a;

/**
 * Callback of HttpReq: gets the reply body as text, or null when there is none.
 */
public abstract class HttpRsp {

    public abstract void onRsp(String jsonTxt);
}
