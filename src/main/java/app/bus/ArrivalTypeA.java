package app.bus;

/** The arrival feed of city code "001". */
public class ArrivalTypeA {
    public static final int code = 1;
}
