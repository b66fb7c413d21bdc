/*
 * Keeps a one-minute history of cumulative success and failure counts, filled by the subclass's
 * getData, and turns it into health percentages over the last 1, 5, 15 and 60 minutes. Mib_Data
 * calls start after construction, which runs run on a new thread. Each pass saves
 * prevhistoryIndex, calls getData, wraps historyIndex at MAX_HISTORY, then getResult rebuilds
 * result. The arrays, indexes and result are shared between that thread and any code reading them.
 */
package mellator.data;

/**
 * Abstract Mib_HealthInterface class for extending for basic functionalities of Health
 * Monitoring MIBs
 */
public abstract class Mib_HealthInterface extends Mib_Interface implements Runnable {
    Thread monitorThread;

    /**
     * Four integer percentages joined by '/' in the order 1, 5, 15 and 60 minutes; it keeps this
     * placeholder until the first getResult.
     */
    public String result = "0/0/0/0";

    /**
     * Constructor : Mib_HealthInterface
     */
    public Mib_HealthInterface() {
        // Mib_Data starts the monitor thread once the subclass is constructed.
    }

    void start() {
        monitorThread = new Thread(this);
        monitorThread.start();
    }

    static final int MAX_HISTORY = 60;

    public long[] successData = new long[MAX_HISTORY];
    public long[] failedData = new long[MAX_HISTORY];

    /**
     * Previous history index
     */
    int prevhistoryIndex = 0;

    /**
     * History array of data starting from 0
     */
    public int historyIndex = 0;
    /**
     * Set when historyIndex first wraps; from then on getValues reads the arrays as a ring instead
     * of a run starting at slot 0.
     */
    boolean historyPopulated = false;

    long oneMinuteSuccess = 0;
    long fiveMinuteSuccess = 0;
    long fifteenMinuteSuccess = 0;
    long oneHourSuccess = 0;

    long oneMinuteFailed = 0;
    long fiveMinuteFailed = 0;
    long fifteenMinuteFailed = 0;
    long oneHourFailed = 0;

    long oneMinuteTotal = 0;
    long fiveMinuteTotal = 0;
    long fifteenMinuteTotal = 0;
    long oneHourTotal = 0;

    long oneMinuteHealthHistory = 0;
    long fiveMinuteHealthHistory = 0;
    long fifteenMinuteHealthHistory = 0;
    long oneHourHealthHistory = 0;

    /**
     * Counts events in the last history minutes. Before the wrap it is one difference,
     * dataSet[prev] minus dataSet[max(prev - history, 0)]; for example, prev 10 and history 15
     * give dataSet[10] - dataSet[0]. After the wrap it walks back history steps from prev, going
     * from slot 0 to slot 59, and adds only positive neighbour differences, so a step where the
     * counter dropped adds nothing.
     */
    long getValues(int history, long[] dataSet) {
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
                value = dataSet[index1] - dataSet[index2];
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
            values = dataSet[index1] - dataSet[index2];
            return values;
        }
    }

    void getResult() {

        oneMinuteSuccess = getValues(1, successData);
        fiveMinuteSuccess = getValues(5, successData);
        fifteenMinuteSuccess = getValues(15, successData);
        oneHourSuccess = getValues(60, successData);

        oneMinuteFailed = getValues(1, failedData);
        fiveMinuteFailed = getValues(5, failedData);
        fifteenMinuteFailed = getValues(15, failedData);
        oneHourFailed = getValues(60, failedData);

        oneMinuteTotal = oneMinuteSuccess + oneMinuteFailed;
        fiveMinuteTotal = fiveMinuteSuccess + fiveMinuteFailed;
        fifteenMinuteTotal = fifteenMinuteSuccess + fifteenMinuteFailed;
        oneHourTotal = oneHourSuccess + oneHourFailed;

        // Truncated integer percentage of successes; a window with no events reports 100. For
        // example, 45 successes and 5 failures give 4500 / 50 = 90.
        oneMinuteHealthHistory = ((oneMinuteTotal == 0) ? 100 : (oneMinuteSuccess * 100 / oneMinuteTotal));
        fiveMinuteHealthHistory = ((fiveMinuteTotal == 0) ? 100 : (fiveMinuteSuccess * 100 / fiveMinuteTotal));
        fifteenMinuteHealthHistory = ((fifteenMinuteTotal == 0) ? 100 : (fifteenMinuteSuccess * 100 / fifteenMinuteTotal));
        oneHourHealthHistory = ((oneHourTotal == 0) ? 100 : (oneHourSuccess * 100 / oneHourTotal));

        result =
                oneMinuteHealthHistory + "/" +
                        fiveMinuteHealthHistory + "/" +
                        fifteenMinuteHealthHistory + "/" +
                        oneHourHealthHistory;
    }

    public void run() {
        while (true) {
            try {
                // Taken before getData, so getValues measures back from the slot of this pass and
                // not from an advanced index.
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

    /**
     * getValues treats the index held before this call as the newest slot, and run wraps
     * historyIndex to 0 once it reaches MAX_HISTORY.
     */
    public abstract void getData();
}
