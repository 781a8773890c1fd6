package atg.ui.repository;

import atg.repository.RepositoryItemDescriptor;

/** A media editor model that determines the media type from the
 * item descriptor name of the edited repository item.
 **/

public class EPubMediaEditorModel extends MediaEditorModel {

    public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/repository/EPubMediaEditorModel.java#2 $$Change: 532316 $";

    //-------------------------------------
    public final static String MEDIA_ITEM_DESC = "epub-media";

    static final String EXTERNAL_ITEM_DESC = "epub-media-external";
    static final String INTERNAL_BINARY_ITEM_DESC = "epub-media-internal-binary";
    static final String INTERNAL_TEXT_ITEM_DESC = "epub-media-internal-text";


    //-------------------------------------
    /**
    * Constructor.
    *
    * @param pBean The bean upon which this model will be set.
    **/
    public EPubMediaEditorModel(Object pBean) {
        super(pBean);
        mBean = pBean;
        // The value stays -1 when the bean info is not a RepositoryItemDescriptor or the
        // descriptor name matches none below; the editor then shows its blank panel.
        mMediaType = -1;

        if(mBeanInfo instanceof RepositoryItemDescriptor) {
            RepositoryItemDescriptor itemDesc = (RepositoryItemDescriptor)mBeanInfo;
            String itemDescName = itemDesc.getItemDescriptorName();


            // media type codes: 0 = generic, 1 = external, 2 = internal text, 3 = internal binary
            if( itemDescName.equals(MEDIA_ITEM_DESC) ){
                mMediaType = 0;
            } else if( itemDescName.equals(EXTERNAL_ITEM_DESC) ){
                mMediaType = 1;
            } else if( itemDescName.equals(INTERNAL_BINARY_ITEM_DESC ) ){
                // Binary is 3 and text is 2, so the order of these checks does not follow the
                // codes; the codes must match the switch cases in EPubMediaEditor.
                mMediaType = 3;
            } else if( itemDescName.equals(INTERNAL_TEXT_ITEM_DESC) ){
                mMediaType = 2;
            }
        }
    }

} // end of class
