/*
 * Holds one process-wide base path and reads configuration assets relative to it. AstSdkCore sets
 * the path from CONFIG_BUNDLE, and readAppConfig and readTrustedCerts read from the bundle's
 * folder only after that.
 */
package unnamed;

import com.selrira.midapp.ast.sdk.sdkapi.ContextInitializer;

import java.io.IOException;
import java.io.InputStream;

public enum ConfigStorage {
    INSTANCE;
    private String basePath = "";

    /**
     * Sizes the buffer from available() and reads once; a short read is only logged, leaving the
     * rest of the buffer zero-filled. The stream is closed even if reading throws.
     */
    private static byte[] readAsset(String fileName) throws IOException {
        InputStream assetStream = ContextInitializer.INSTANCE.getContext().getResources().getAssets().open(fileName);
        try {
            int byteCount = assetStream.available();
            byte[] buffer = new byte[byteCount];
            int readBytes = assetStream.read(buffer);
            if (readBytes != byteCount) {
                LogHelper.LOG.tag("ConfigStorage").message(10153).value(readBytes).log();
            }

            return buffer;
        } finally {
            assetStream.close();
        }
    }

    public static ConfigStorage getInstance() {
        return INSTANCE;
    }

    /**
     * "bundle" becomes "bundle/", so readAppConfig opens "bundle/app_config.xml"; null or empty
     * means the asset root.
     */
    public final void setBasePath(String bundleId) {
        if (bundleId != null && bundleId.length() != 0) {
            this.basePath = bundleId + "/";
        } else {
            this.basePath = "";
        }

        LogHelper.LOG.tag("ConfigStorage").message(10154).value(bundleId).message(10155).log();
    }

    public final byte[] readAppConfig() throws IOException {
        return readAsset(this.basePath + "app_config.xml");
    }

    public final byte[] readTrustedCerts() throws IOException {
        return readAsset(this.basePath + "trusted_certs.pem");
    }

}
