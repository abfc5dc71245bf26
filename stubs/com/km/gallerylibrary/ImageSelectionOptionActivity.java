// Stand-in for the gallery library, which is not served by any package registry: the same small
// picker as GalleryTabsPagerActivity.
package com.km.gallerylibrary;

public class ImageSelectionOptionActivity extends GalleryTabsPagerActivity {
}
