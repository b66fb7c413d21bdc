/*
 * Keeps a one-minute history of one cumulative counter, filled by the subclass's getData, and
 * reports how much it rose over the last 1, 5, 15 and 60 minutes. Mib_Data calls start after
 * construction to run the loop on its own thread. Each minute that loop saves prevhistoryIndex,
 * calls getData, wraps historyIndex at MAX_HISTORY and rebuilds result.
 */
package mellator.data;

/**
 * Abstract Mib_LoadInterface class for extending classes for basic functionalities of MIBs related to load
 */
public abstract class Mib_LoadInterface extends Mib_Interface implements Runnable {
    Thread monitorThread;

    /**
     * Four raw counts, not percentages, joined by '/' for 1, 5, 15 and 60 minutes.
     */
    public String result = "0/0/0/0";

    /**
     * Constructor : Mib_LoadInterface
     */
    public Mib_LoadInterface() {
        // Mib_Data starts the monitor thread once the subclass is constructed.
    }

    void start() {
        monitorThread = new Thread(this);
        monitorThread.start();
    }

    static final int MAX_HISTORY = 60;

    public long[] data = new long[MAX_HISTORY];

    /**
     * Previous history index
     */
    int prevhistoryIndex = 0;

    /**
     * Current history index
     */
    public int historyIndex = 0;
    boolean historyPopulated = false;

    long oneMinuteHistory = 0;
    long fiveMinuteHistory = 0;
    long fifteenMinuteHistory = 0;
    long oneHourHistory = 0;

    /**
     * Before the first wrap it returns data[prev] - data[max(prev - history, 0)]; for example,
     * prev 3 and history 5 give data[3] - data[0]. After the wrap it returns the sum of the
     * positive steps over history slots, walking back from prev with slot 0 followed by slot 59,
     * so prev 0 first pairs data[0] with data[59].
     */
    long getValues(int history) {
        long values = 0;
        long value = 0;

        int index1 = 0;
        int index2 = 0;
        if (historyPopulated) {
            index1 = prevhistoryIndex;
            for (int i = 0; i < history; i++) {
                if (index1 < 0) {
                    index1 = MAX_HISTORY - 1;
                }
                index2 = index1 - 1;
                if (index2 < 0)
                    index2 = MAX_HISTORY - 1;
                value = data[index1] - data[index2];
                if (value > 0) {
                    values += value;
                }
                index1--;
            }
            return values;
        } else {
            index1 = prevhistoryIndex;
            index2 = index1 - history;
            if (index2 < 0) {
                index2 = 0;
            }
            values = data[index1] - data[index2];
            return values;
        }
    }

    void getResult() {
        oneMinuteHistory = getValues(1);
        fiveMinuteHistory = getValues(5);
        fifteenMinuteHistory = getValues(15);
        oneHourHistory = getValues(60);

        result =
                oneMinuteHistory + "/" +
                        fiveMinuteHistory + "/" +
                        fifteenMinuteHistory + "/" +
                        oneHourHistory;
    }

    public void run() {
        while (true) {
            try {
                // getValues reads this as the newest slot, so it must be taken before getData
                // moves historyIndex.
                prevhistoryIndex = historyIndex;
                getData();
                if (historyIndex >= MAX_HISTORY) {
                    historyIndex = 0;
                    historyPopulated = true;
                }
                getResult();
                Thread.sleep(1000 * 60);

            } catch (Exception e) {
                System.out.println("Exception: " + e.toString());
                // A failed pass waits its minute too, rather than retrying at once.
                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    public abstract void getData();
}
