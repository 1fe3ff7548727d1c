/*
 * Checks that each signing certificate of an installed package has an expected subject, issuer and
 * number. It returns false if any certificate differs, if the package is not found, or if a
 * certificate cannot be parsed. A static flag can switch the whole check off.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier
{
    /**
     * Package-visible and mutable. While it is false, verifySignature returns true without looking
     * at the package at all.
     */
    static boolean enabled = true;

    public static boolean verifySignature(Context context, String signedAppPackage, String subject, String issuer, int serialNumber) {
        if (!enabled) {
            return true;
        }

        PackageManager packageManager = context.getPackageManager();
        Signature[] signatures;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(signedAppPackage, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // Starts as false when the package has no signatures, so an empty array makes the method
        // return false. Otherwise, every certificate must pass.
        boolean verified = signatures.length != 0;
        InputStream input = null;
        for (Signature signature: signatures) {
            try {
                input = new ByteArrayInputStream(signature.toByteArray());
                // Each signature's bytes are parsed as an X.509 certificate; if parsing fails, the
                // method returns false.
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(input);

                String subjectName = certificate.getSubjectX500Principal().getName();
                String issuerName = certificate.getIssuerX500Principal().getName();
                // The serialNumber argument is compared with this hashCode of the certificate's
                // public key.
                int publicKeyHash = certificate.getPublicKey().hashCode();

                // Once a certificate fails, &= keeps verified false and the method returns at that
                // mismatch. Names are compared in getName's RFC 2253 form, so the expected strings
                // must match that form exactly. A null subject or issuer throws a
                // NullPointerException here.
                verified &= subject.equals(subjectName) && issuer.equals(issuerName) && serialNumber == publicKeyHash;
                if (!verified)
                    return false;
            } catch (CertificateException e) {
                return false;
            } finally {
                // Closing a ByteArrayInputStream has no effect, so the empty catch only satisfies
                // the checked IOException.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // no-op
                    }
                }
            }
        }
        return verified;
    }
}
