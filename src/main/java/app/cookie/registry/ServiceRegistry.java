/*
 * Builds one shared set of helper objects when the class is first initialized and wires them into
 * five public service objects, so every caller of firstService through fifthService works on the
 * same underlying instances. The static block creates the thirteen private helpers before any
 * service, because each service constructor receives them as arguments. The first three services
 * receive almost the same helper list, while the two readers receive only the context holder and
 * the first preferences store.
 */
package app.cookie.registry;

import app.acookie.update.AcookieUpdater;
import app.acookie.update.InitInteractor;
import app.acookie.update.UpdateInteractor;
import app.cookie.AcookieRequester;
import app.cookie.AjaxParams;
import app.cookie.BlockingElementQueue;
import app.cookie.ContextHolder;
import app.cookie.EventSender;
import app.cookie.PrefsStore;
import app.cookie.TokenProvider;
import app.cookie.ApiRequest;
import app.cookie.WebCookieStore;
import app.cookie.CookieConfig;
import app.cookie.CookieParser;
import app.cookie.CookieLogger;
import acookie.InitUseCase;
import acookie.UpdateHandler;
import acookie.CookieValueReader;
import acookie.CookieValueSource;
import acookie.CookieStringReader;
import acookie.CookieStringSource;

/**
 * ServiceRegistry class to hold instances of various classes
 */
public final class ServiceRegistry {

    private static final ContextHolder firstKey;
    private static final AcookieRequester secondKey;
    private static final PrefsStore thirdKey;
    /**
     * A second PrefsStore, separate from thirdKey; the two readers get only thirdKey, so state
     * kept in this store is reachable only through the first three services.
     */
    private static final PrefsStore fourthKey;
    private static final WebCookieStore fifthKey;
    private static final BlockingElementQueue sixthKey;
    private static final CookieConfig seventhKey;
    private static final EventSender eighthKey;
    private static final CookieLogger ninthKey;
    private static final TokenProvider tenthKey;
    private static final ApiRequest eleventhKey;
    private static final CookieParser tweelfthKey;
    private static final AjaxParams thirteenthKey;

    /**
     * Created in the static block; every field of the class is static, so this object carries no
     * state of its own.
     */
    public static final ServiceRegistry instance;

    public static final InitUseCase firstService;
    public static final UpdateHandler secondService;
    public static final UpdateHandler thirdService;
    public static final CookieValueSource fourthService;
    public static final CookieStringSource fifthService;

    static {
        instance = new ServiceRegistry();
        firstKey = new ContextHolder();
        secondKey = new AcookieRequester();
        thirdKey = new PrefsStore();
        fourthKey = new PrefsStore();
        fifthKey = new WebCookieStore();
        sixthKey = new BlockingElementQueue();
        seventhKey = new CookieConfig();
        eighthKey = new EventSender();
        ninthKey = new CookieLogger();
        tenthKey = new TokenProvider();
        eleventhKey = new ApiRequest();
        tweelfthKey = new CookieParser();
        thirteenthKey = new AjaxParams();

        // Only this service also receives eleventhKey, the ApiRequest; the second and third
        // services take the same list without it.
        firstService = new InitInteractor(firstKey, secondKey, thirdKey, fourthKey, fifthKey,
            sixthKey, seventhKey, eighthKey, ninthKey, tenthKey, eleventhKey, tweelfthKey, thirteenthKey);

        secondService = new UpdateInteractor(firstKey, secondKey, thirdKey, fourthKey, fifthKey,
            sixthKey, seventhKey, eighthKey, ninthKey, tenthKey, tweelfthKey, thirteenthKey);

        thirdService = new AcookieUpdater(firstKey, secondKey, thirdKey, fourthKey, fifthKey, sixthKey,
            seventhKey, eighthKey, ninthKey, tenthKey, tweelfthKey, thirteenthKey);

        // The value reader and the string reader share firstKey and thirdKey, so both work on the same PrefsStore.
        fourthService = new CookieValueReader(firstKey, thirdKey);
        fifthService = new CookieStringReader(firstKey, thirdKey);
    }
}
