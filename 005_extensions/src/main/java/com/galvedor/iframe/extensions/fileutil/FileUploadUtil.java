package com.galvedor.iframe.extensions.fileutil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class FileUploadUtil {

    private FileUploadUtil() {

    }

    /**
     * retrieves the form file attached to the form
     * 
     * @param request
     *            the current request, must be multipart
     * @param form
     *            the form holding the uploaded file
     * @param sProperty
     *            name of the form property holding the file
     * @return the form file attached, or null if the request is not multipart
     *         or the property cannot be read
     * @see org.apache.struts.upload.FormFile
     */
    public static Object getUploadedFile(HttpServletRequest request, ActionForm form, String sProperty) {
        // Only a multipart request can carry an uploaded file, so any other request returns null
        // before the form is read.
        boolean bMultipartForm = DiskFileUpload.isMultipartContent(request);
        if (!bMultipartForm) {
            return null;
        }

        try {
            // This is a reflective read. Any failure, such as an unknown property, is printed and
            // turned into null, the same result as a non-multipart request.
            return PropertyUtils.getProperty(form, sProperty);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the upload to sDestinationPath, replacing any file already there. Returns false for a
     * null file or any error, and true only after the whole copy is written.
     */
    public static boolean saveUploadedFile(FormFile oFile, String sDestinationPath, boolean bDestroyFile) {

        if (oFile == null) {
            return false;
        }
        try {
            InputStream oFileInputStream = oFile.getInputStream();
            OutputStream oOutput = new FileOutputStream(sDestinationPath);
            int iBytesRead = 0;
            byte barrBuffer[] = new byte[8192];

            // A read may return fewer than 8192 bytes, so only iBytesRead bytes are written each
            // time. A 20000-byte upload goes out as 8192 + 8192 + 3616, and -1 ends the loop.
            while ((iBytesRead = oFileInputStream.read(barrBuffer, 0, 8192)) != -1) {
                oOutput.write(barrBuffer, 0, iBytesRead);
            }

            oOutput.close();

            // The upload is destroyed only after a completed copy, so its data is never dropped
            // unsaved.
            if (bDestroyFile) {
                oFile.destroy();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
