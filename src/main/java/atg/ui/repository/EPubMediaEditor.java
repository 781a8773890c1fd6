package atg.ui.repository;

import atg.beans.DynamicBeanState;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;

public class EPubMediaEditor extends MediaEditor {
    public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/repository/EPubMediaEditor.java#2 $$Change: 532316 $";

    //--------------------------------------------------------------------------
    /**
     * Sets the bean for this bean editor, generates an MediaEditorModel, and
     * notifies listeners that valid actions have changed.
     *
     * @param pBean the object for this editor to edit
     **/
    public void setBean(Object pBean)
    throws IntrospectionException, PropertyNotFoundException {
        System.out.println("EPubMediaEditor.setBean(" + pBean + ")");
        // Detach from the outgoing bean before mBean is replaced, or the old bean keeps notifying
        // this editor and its discarded model.
        if (mBean instanceof DynamicBeanState) {
            ((DynamicBeanState) mBean).removePropertyChangeListener(mMediaEditorModel);
            ((DynamicBeanState) mBean).removePropertyChangeListener(this);
        }
        mBean = pBean;
        // A fresh model is built for every bean, so listeners are attached only after it exists
        // and the new bean's changes reach it.
        mMediaEditorModel = new EPubMediaEditorModel(pBean);
        if (mBean instanceof DynamicBeanState) {
            ((DynamicBeanState) mBean).addPropertyChangeListener(mMediaEditorModel);
            ((DynamicBeanState) mBean).addPropertyChangeListener(this);
        }

        // media type codes: 1 = external, 2 = internal text, 3 = internal binary
        switch(mMediaEditorModel.getMediaType()) {
          // These codes come from EPubMediaEditorModel; 0 (generic) and -1 (unrecognised) fall
          // through to the blank panel.
          case 1:
            mCardLayout.show(mCardPanel, "externalPanel");
            mExternalPropertyTable.setBean(pBean);
            break;
          case 2:
            mCardLayout.show(mCardPanel, "internalTextPanel");
            mTextPropertyTable.setBean(pBean);

            //
            // copy big string text into editable text area
            //
            String bigStringText = (String)mMediaEditorModel.getPropertyValue(BIG_STRING_PROPERTY);
            mBigStringText.setText((String)mMediaEditorModel.getPropertyValue(BIG_STRING_PROPERTY));

            // The text area can be edited only when the big string property is writable.
            mBigStringText.setEnabled(!mMediaEditorModel.isReadOnly(BIG_STRING_PROPERTY));
            break;
          case 3:
            mCardLayout.show(mCardPanel, "internalBinaryPanel");
            mBinaryPropertyTable.setBean(pBean);

            //
            // copy binary data to the ImageEditor
            //
            Object dataValue = mMediaEditorModel.getPropertyValue(BINARY_DATA_PROPERTY);
            // The property value must be a byte array or null, otherwise the cast throws
            // ClassCastException.
            mImageEditor.setImageBytes((byte[])dataValue);

            //
            // copy filename into the ImageEditor
            //
            Object name = mMediaEditorModel.getPropertyValue(FILE_NAME_PROPERTY);
            mImageEditor.setFileName((String)name);

            //
            // show or hide the edit button, depending on the property's
            // read-only status
            //
            setShowEditButton(!mMediaEditorModel.isReadOnly(BINARY_DATA_PROPERTY));
            break;
          default:
            mCardLayout.show(mCardPanel, "blankPanel");
            break;
        }

        // Fired last so listeners querying getValidActionTypes see the new model's media type.
        fireValidActionsEvent();
    }


    //--------------------------------------------------------------------------
    /**
     * Enumerates this bean editor's menu item editor action types, based on the
     * type of media represented by this editor's MediaEditorModel.
     *
     * @return an array of strings, each representing a menu action type for
     * this editor
     **/
    public String[] getValidActionTypes() {
        // The model is null until setBean has run, and then no action types are returned.
        if(mMediaEditorModel != null) {
            switch (mMediaEditorModel.getMediaType()) {
                case 1:
                    return new String[] {"epub-media-external"};
                case 2:
                    return new String[] {"epub-media-internal-text"};
                case 3:
                    return new String[] {"epub-media-internal-binary"};
                default:
                    // Both the generic code 0 and the unrecognised code -1 map to the generic
                    // action type.
                    return new String[] {"epub-media"};
            }
        }
        return null;
    }

}
