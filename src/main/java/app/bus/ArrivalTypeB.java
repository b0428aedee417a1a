package app.bus;

/** The arrival feed of city code "002". */
public class ArrivalTypeB {
    public static final int code = 2;
}
