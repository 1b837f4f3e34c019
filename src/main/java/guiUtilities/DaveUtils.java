package guiUtilities;

public class DaveUtils {
    /**
     * The date of a database timestamp as getString gives it: "2005-03-14 10:22:33.0" gives
     * "2005-03-14".
     */
    public static String extractDate(String timestamp){
	int i=timestamp.indexOf(' ');
	return i<0?timestamp:timestamp.substring(0,i);
    }
}
