/*
 * A lazily created singleton that turns a stream of scan results into short translated messages on
 * a MessageView. Each result type has a priority, and a smaller number wins.
 * handleScanResultWithPrio passes a result on only if it beats the priority of the last shown
 * message or if more than 4 seconds have passed since lastTime. handleScanResult picks the text
 * and records the time and priority. setMessageView must be called before any message is shown,
 * because it also fetches the translator.
 */
package ch.melvelia.document_scanner.ui.messages;

import android.util.Log;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.scanner.SMScanResult;
import ch.melvelia.document_scanner.scanner.SMScanResult.ImageTestResult;

import java.util.HashMap;

public class MessageCenter {

    /**
     * When false, handleScanResultWithPrio drops every result; handleScanResult does not check
     * this flag.
     */
    public boolean shouldUpdateMessages = true;
    private static MessageCenter instance;
    private MessageView messageView;
    private SML10n translator;
    private long lastTime;
    private boolean didDisplaySearch;
    /**
     * Every result type passed to handleScanResultWithPrio needs an entry here, since a missing
     * one would unbox null and throw.
     */
    HashMap<ImageTestResult, Integer> prioMap = new HashMap<>();
    /**
     * Priority of the last shown message. It starts at 4 so that any mapped result passes the
     * first check, and only the SUCCESS and AREA_TO_SMALL branches update it.
     */
    int currentprio;

    public static MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }

        return instance;
    }

    private MessageCenter() {
        addEntry(prioMap, ImageTestResult.NOT_4_EDGES, 3);
        addEntry(prioMap, ImageTestResult.AREA_TO_SMALL, 2);
        addEntry(prioMap, ImageTestResult.FAILED, 3);
        addEntry(prioMap, ImageTestResult.SUCCESS, 1);
        addEntry(prioMap, ImageTestResult.LINES_NOT_STRAIGHT, 2);

        currentprio = 4;

    }

    public void setMessageView(MessageView messageView) {
        this.messageView = messageView;
        this.messageView.setLines(3);
        this.messageView.setBackgroundResource(R.drawable.toast_bg);
        this.translator = SML10n.getSharedInstance();
    }

    public void showMessage(String message) {
        this.messageView.setText(message);
        this.messageView.startAnimation();
    }

    public void handleScanResultWithPrio(SMScanResult scanResult) {
        if (shouldUpdateMessages == true) {
            // Example: after an AREA_TO_SMALL message (priority 2), a SUCCESS (1) is shown at
            // once, while a FAILED (3) or another AREA_TO_SMALL (2 is not greater than 2) waits
            // until lastTime is more than 4000 ms old.
            if (currentprio > prioMap.get(scanResult.resultType)) {
                handleScanResult(scanResult);
            } else {
                if (System.currentTimeMillis() - lastTime > 4000) {
                    handleScanResult(scanResult);
                }
            }
        }
    }

    public void handleScanResult(SMScanResult scanResult) {
        try {
            switch (scanResult.resultType) {
                case SUCCESS: {
                    this.showMessage(this.translator.getWord(TranslationKeys.SMLabelScanDocumentFound));
                    setLastTimeToCurrent();
                    currentprio = prioMap.get(scanResult.resultType);
                    break;
                }
                case AREA_TO_SMALL:
                    this.showMessage(this.translator.getWord(TranslationKeys.SMLabelScanDocumentToSmall));
                    setLastTimeToCurrent();
                    currentprio = prioMap.get(scanResult.resultType);
                    break;
                default:
                    // After more than 10 s without a reset of lastTime, and with auto snap on, the
                    // manual-capture hint is shown and the clock restarts, so this hint repeats at
                    // most every 10 s; the break skips the search hint.
                    if (getNow() - getLastTime() > 10000) {
                        if (ScanManager.getInstance().getAutoSnapEnabled() == true) {
                            this.showMessage(this.translator.getWord(TranslationKeys.SMLabelScanUseManualCapture));
                            setLastTimeToCurrent();
                            break;
                        }
                    }
                    // Otherwise the searching hint appears once more than 5 s have passed.
                    // didDisplaySearch blocks repeats until setLastTimeToCurrent clears it, and
                    // lastTime is not moved here.
                    if (!didDisplaySearch) {
                        if (getNow() - getLastTime() > 5000) {
                            this.showMessage(this.translator.getWord(TranslationKeys.SMLabelScanSearchingForDocument));
                            didDisplaySearch = true;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d("MessageCenter", "dataChanged -> new ScanResult from Object failed..");
        }
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * Besides stamping the time, this re-arms the one-time searching hint.
     */
    public void setLastTimeToCurrent() {
        lastTime = System.currentTimeMillis();
        didDisplaySearch = false;
    }

    public long getNow() {
        return System.currentTimeMillis();
    }


    public void setShouldUpdateMessages(Boolean shouldUpdate) {
        shouldUpdateMessages = shouldUpdate;
    }

    void addEntry(HashMap<ImageTestResult, Integer> map, ImageTestResult result, Integer prio) {
        map.put(result, prio);
    }
}
