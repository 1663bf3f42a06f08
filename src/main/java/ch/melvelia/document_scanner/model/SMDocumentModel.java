/*
 * Keeps the ordered pages of one scanned document and which page is current. Both constructors
 * report the new document to the factory's scan process listener. Adding or removing a page saves
 * the document by its ID through ImageProcessingManager and posts a Change through
 * SMNotificationCenter; switching the current page posts CURRENT_PAGE_CHANGED. Adding, removing,
 * moving and copying pages are synchronized on the document, and getPages returns a copy so
 * callers cannot change the internal list.
 */
package ch.melvelia.document_scanner.model;

import ch.melvelia.document_scanner.camera.ImageProcessingManager;
import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.ui.fragments.FragmentStateHandler;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SMDocumentModel extends ModelBase implements Serializable {
    private String documentId;
    private String mName;
    private List<SMPageModel> mPages;
    private SMPageModel mCurrentPage = null;

    public SMDocumentModel(){
        super();
        // New pages carry this random UUID string, and it is the key passed to saveDocumentModel.
        this.documentId = UUID.randomUUID().toString();
        mPages = new ArrayList<>();
        // Check if custom set name is existing else use default file name
        String customDocumentName = SMDocumentScannerFactory.getSharedInstance().getDocumentName();
        // A null or empty custom name falls back to the translated prefix, a dot, the date as
        // yyyy.MM.dd and _Scan.
        if (customDocumentName != null && !customDocumentName.equals("")) {
            this.mName = customDocumentName;
        } else {
            DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.GERMANY);
            this.mName = SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelDocumentFileNamePrefix) + "." + dateFormat.format(new Date()) + "_Scan";
        }
        notifyNewDocument();
    }

    /**
     * The list is kept as passed rather than copied, and its first page becomes current, so it
     * must not be empty.
     */
    public SMDocumentModel(String documentId, String name, List<SMPageModel> pages){
        super();
        this.documentId = documentId;
        this.mName = name;
        this.mPages = pages;
        this.mCurrentPage = pages.get(0);
        notifyNewDocument();
    }

    /**
     * Runs last in each constructor, so the listener receives a document with all fields set.
     */
    private void notifyNewDocument(){
        ISMScanProcessListener processListener = SMDocumentScannerFactory.getSharedInstance().getScanProcessListener();
        if (processListener != null){
            processListener.onNewDocument(this);
        }
    }

    public String getDocumentId(){
        return documentId;
    }

    public SMPageModel newPage(){
        SMPageModel newPage = new SMPageModel(documentId);
        addPageAndSetCurrent(newPage);
        return newPage;
    }

    /**
     * PROCESSING as soon as one page is processing, otherwise FINISHED; a document with no pages
     * is FINISHED.
     */
    public synchronized ProcessState getProcessingState(){
        boolean someProcessing = false;

        for (SMPageModel page: mPages) {
           if (page.getProcessingState() == ProcessState.PROCESSING){
               someProcessing = true;
               break;
           }
        }
        ProcessState state;
        if (someProcessing){
            state = ProcessState.PROCESSING;
        }
        else{
            state = ProcessState.FINISHED;
        }
        return state;
    }

    protected synchronized boolean addPage(SMPageModel page){
        // Page IDs compare case-insensitively; a duplicate is not added, saved or announced, and
        // the method returns false.
        Boolean alreadyExist = false;
        for (SMPageModel listPage: mPages) {
            if (page.getPageId().equalsIgnoreCase(listPage.getPageId())){
                alreadyExist = true;
                break;
            }
        }
        if (!alreadyExist){
            mPages.add(page);
            ImageProcessingManager.getInstance().saveDocumentModel(this.documentId);

            SMNotificationCenter.notify(Change.PAGE_ADDED);
        }
        return !alreadyExist;
    }

    /**
     * The page becomes current even if addPage rejected it as a duplicate.
     */
    protected synchronized void addPageAndSetCurrent(SMPageModel page){
        addPage(page);
        this.setCurrentPage(page);
    }

    public synchronized void removePage(SMPageModel page){
        // The index is taken before removal so the neighbouring page can be picked afterwards.
        int pageIndex = mPages.indexOf(page);
        boolean removed = mPages.remove(page);
        if (removed){
            page.cleanupFiles();
            // select the page before the removed one, or the new first page
            if (pageIndex > 0){
                // Removing C at index 2 from [A, B, C] makes B current.
                setCurrentPageIndex(pageIndex - 1);
            }
            else if (pageIndex == 0){
                setCurrentPage(mPages.isEmpty() ? null : mPages.get(0));
            }
            else{
                FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN);
            }
            ImageProcessingManager.getInstance().saveDocumentModel(this.documentId);
            SMNotificationCenter.notify(Change.PAGE_REMOVED);
        }
    }

    public void removeCurrentPage(){
        removePage(mCurrentPage);
    }

    public void removePageAtIndex(int index){
        if (index >= 0 && index < mPages.size()){
            removePage(mPages.get(index));
        }
    }

    /**
     * Indexes are unchecked; toPosition counts in the shortened list, so moving 0 to 2 in [A, B,
     * C] gives [B, C, A]. Nothing is saved or announced.
     */
    public synchronized void movePage(int fromPosition, int toPosition) {
        SMPageModel page = mPages.remove(fromPosition);
        mPages.add(toPosition, page);
    }

    public String getName(){
        return mName;
    }

    public void setName(String name) {
        mName = name;
        SMNotificationCenter.getInstance().notifyDataChanged(Change.NAME_CHANGED);
    }
    public synchronized List<SMPageModel> getPages(){
        List<SMPageModel> copiedPages = new ArrayList<>(mPages);
        return copiedPages;
    }

    public void setCurrentPage(SMPageModel page){
        // Reference comparison: setting the same page again sends no notification.
        if (page != mCurrentPage){
            mCurrentPage = page;
            SMNotificationCenter.notify(Change.CURRENT_PAGE_CHANGED);
        }
    }

    public SMPageModel getCurrentPage(){
        return mCurrentPage;
    }

    public void setCurrentPageIndex(int index){
        // Only the upper bound is checked, so the index must not be negative.
        if (index < mPages.size()){
            setCurrentPage(mPages.get(index));
        }
    }

    public int getCurrentPageIndex(){
        return mPages.indexOf(mCurrentPage);
    }

    /**
     * Deletes each page's files but leaves the page list and current page unchanged.
     */
    public void cleanup(){
        for (SMPageModel page: mPages) {
            page.cleanupFiles();
        }
    }

    public enum Change {
        PAGE_ADDED, PAGE_REMOVED, CURRENT_PAGE_CHANGED, NAME_CHANGED
    }
}
