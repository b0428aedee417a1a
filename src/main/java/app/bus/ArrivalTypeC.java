package app.bus;

/** The arrival feed of city code "003". */
public class ArrivalTypeC {
    public static final int code = 3;
}
