package com.dallario.ifeeltherapist.activities

import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.listeners.ActionClickListener
import app.listeners.PinDialogCallback
import app.ui.FingerprintAuthCallback
import app.ui.PinLockListener
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.utils.IndicatorDots
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.utils.PinLockView
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.InvalidAlgorithmParameterException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class PinLockActivity : AppCompatActivity() {
    lateinit var titleText: TextView
    private lateinit var rootLayout: RelativeLayout
    lateinit var obfuscatedPreferences: ObfuscatedPreferences
    lateinit var infoText: TextView
    lateinit var pinLockView: PinLockView
    private lateinit var indicatorDots: IndicatorDots
    /**
     * Mode taken from the intent's "action" extra; it stays "" when there are no extras and
     * becomes null if the extras lack the key.
     */
    var action: String? = ""
    private lateinit var lockImage: ImageView
    private lateinit var disablePinlockView: TextView
    private lateinit var fingerprintIcon: ImageView
    private lateinit var fingerprintStatus: TextView
    /**
     * When fingerprint listening does not start, true keeps the status message on screen (a
     * setting the user can fix) and false hides it along with the icon.
     */
    var keepStatusVisible: Boolean = false
    /**
     * Shared by onResume, which starts listening, and by onPinComplete and onPause, which cancel
     * it.
     */
    var fingerprintHandler: FingerprintAuthCallback? = null
    private lateinit var keyStore: KeyStore
    private lateinit var keyGenerator: KeyGenerator
    private lateinit var cipher: Cipher

    companion object {
        val NONE: Int = 0
    }

    @TargetApi(23)
    fun initKeyStore() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore")
            this.keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The Android keystore has no file or password, so load(null) just initialises it; it
            // must run before keys are read or created.
            this.keyStore.load(null)
            val keyProperties = KeyGenParameterSpec.Builder("yourKey", 3)
                    .setBlockModes("CBC")
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings("PKCS7Padding")
                    .build()

            this.keyGenerator.init(keyProperties)
            this.keyGenerator.generateKey()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: NoSuchProviderException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: CertificateException) {
            e.printStackTrace()
            throw FingerprintException(e)
        } catch (e: IOException) {
            e.printStackTrace()
            throw FingerprintException(e)
        }
    }

    /**
     * Back works only in "save" mode, where the fingerprint views are hidden before leaving; in
     * every other mode the press is ignored, so it does not close the screen.
     */
    public override fun onBackPressed() {
        if (this.action != null)
            if (this.action!!.equals("save", ignoreCase = true)) {
                fingerprintIcon.visibility = View.GONE
                fingerprintStatus.visibility = View.GONE
                super.onBackPressed()
            }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras != null) {
            action = intent.extras!!.getString("action")
        }
        // Modes other than "save" and "confirm" get the full-screen theme without an action bar;
        // setTheme must run before setContentView to take effect.
        if (action == null || !action!!.equals("save", ignoreCase = true)) {
            if (!action!!.equals("confirm", ignoreCase = true)) {
                setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen)
            }
        }
        setContentView(R.layout.activity_pin_lock)

        fingerprintIcon = findViewById(R.id.fingerprint_icon)
        fingerprintStatus = findViewById(R.id.fingerprint_status)
        infoText = findViewById(R.id.info_text)
        titleText = findViewById(R.id.title)
        lockImage = findViewById(R.id.lock_image)
        rootLayout = findViewById(R.id.layout)
        indicatorDots = findViewById(R.id.indicator_dots)

        disablePinlockView = findViewById(R.id.pinlock_disable)
        obfuscatedPreferences = ObfuscatedPreferences(App.applicationContext(), "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")

        // Lock and check modes get the coloured background, the lock image and the "insert pin"
        // title. "confirm" shows the info text and an up arrow when an action bar exists. "save"
        // is titled modify or create, depending on whether a PIN is already stored.
        if (action == null || !action!!.equals("save", ignoreCase = true)) {
            if (action == null || !action!!.equals("confirm", ignoreCase = true)) {
                infoText.visibility = View.GONE
                lockImage.visibility = View.VISIBLE
                rootLayout.setBackgroundColor(ContextCompat.getColor(App.applicationContext(),
                        R.color.colorPrimary))
                titleText.text = getString(R.string.insert_pin)
                titleText.setTextColor(ContextCompat.getColor(App.applicationContext(),
                        R.color.background_1))
            } else {
                infoText.setText(R.string.pin_check)
                if (supportActionBar != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    supportActionBar!!.setDisplayShowHomeEnabled(true)
                    titleText.text = getString(R.string.confirm_pin)
                }
            }
        } else {
            infoText.setText(R.string.pin_check)
            if (obfuscatedPreferences.contains("pin")) {
                titleText.text = getString(R.string.modify_pin)
                disablePinlockView.visibility = View.VISIBLE
                disablePinlockView.setOnClickListener(ActionClickListener(this, 2))
                // Changing an existing PIN first stacks a "check" instance on top, so the current
                // PIN has to be entered before the new one is taken.
                val toCheckPin = Intent(this@PinLockActivity, PinLockActivity::class.java)
                toCheckPin.putExtra("action", "check")
                startActivity(toCheckPin)
            } else {
                titleText.text = getString(R.string.create_pin)
            }
        }

        App.applicationContext()
        if (App.applicationContext().loadStoredUser() != null) {
            pinLockView = findViewById(R.id.pinlock_view)
        } else {
            pinLockView = findViewById(R.id.pinlock_view)
        }

        pinLockView.indicatorDots = indicatorDots
        pinLockView.setPinLockListener(object : PinLockListener {
            // In "save" mode any complete PIN is stored at once, and a "confirm" instance replaces
            // this one; every other mode compares the entry with the stored PIN. For example,
            // saving 1234 and then typing 1234 in confirm finishes, while typing 1235 shows the
            // wrong-PIN toast and clears the entry.
            override fun onPinComplete(pin: String) {
                if (action!!.equals("save", ignoreCase = true)) {
                    if (fingerprintHandler != null) {
                        val ver = fingerprintHandler!!.cancellationSignal
                        if (ver != null) {
                            // cancelled is set before cancel(), and the signal is cleared
                            // afterwards, so onPause later finds null and does not cancel a second
                            // time.
                            fingerprintHandler!!.cancelled = true
                            ver.cancel()
                            fingerprintHandler!!.cancellationSignal = null
                        }
                    }
                    obfuscatedPreferences.write("pin", pin)
                    val toPinConfirm = Intent(this@PinLockActivity, PinLockActivity::class.java)
                    toPinConfirm.putExtra("action", "confirm")
                    startActivity(toPinConfirm)
                    finish()
                } else if (pin.equals(obfuscatedPreferences.read("pin"), ignoreCase = true)) {
                    if (fingerprintHandler != null) {
                        val ver1 = fingerprintHandler!!.cancellationSignal
                        if (ver1 != null) {
                            fingerprintHandler!!.cancelled = true
                            ver1.cancel()
                            fingerprintHandler!!.cancellationSignal = null
                        }
                    }
                    // Finishing drops the lock and uncovers whatever screen launched it.
                    finish()
                } else {
                    Toast.makeText(App.applicationContext(), getString(R.string.wrong_pin),
                            Toast.LENGTH_LONG).show()
                    pinLockView.resetPin()
                }
            }

            override fun onPinCleared() {}

            override fun onPinChanged(intermediatePin: String) {}
        })
    }

    /**
     * Each resume works down the checks in order: no sensor, no permission, no enrolled finger, no
     * secure lock screen. Only when all of them pass does it build the key and the cipher. For
     * example, a device with a sensor but no enrolled finger sets keepStatusVisible to true, so at
     * the end the icon is hidden but the message stays.
     */
    public override fun onResume() {
        super.onResume()
        this.title = this.getString(R.string.pin_lock)
        var fingerprintStarted = false
        val keyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val fingerprintManager = FingerprintManagerCompat.from(App.applicationContext())
        if (!fingerprintManager.isHardwareDetected) {
            this.keepStatusVisible = false
            this.fingerprintStatus.text = "Your device doesn't support fingerprint authentication"
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
                this.keepStatusVisible = false
                this.fingerprintStatus.text = "Please enable the fingerprint permission"
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                this.keepStatusVisible = true
                this.fingerprintStatus.text = "No fingerprint configured. Please register at least one fingerprint in your device\'s Settings"
            } else if (!keyguardManager.isKeyguardSecure) {
                this.keepStatusVisible = true
                this.fingerprintStatus.text = "Please enable lockscreen security in your device\'s Settings"
            } else {
                try {
                    // A setup failure is only printed, and the cipher steps below still run.
                    this.initKeyStore()
                } catch (e: FingerprintException) {
                    e.printStackTrace()
                }

                var cipherReady = false
                try {
                    // The transformation matches the key's block mode and padding; if the
                    // algorithm or padding is unavailable, the app crashes with a
                    // RuntimeException.
                    this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                } catch (e: NoSuchAlgorithmException) {
                    throw RuntimeException("Failed to get Cipher", e)
                } catch (e: NoSuchPaddingException) {
                    throw RuntimeException("Failed to get Cipher", e)
                }

                try {
                    this.keyStore.load(null)
                    // The key is read back by its alias with no password, and mode 1 is
                    // Cipher.ENCRYPT_MODE. Any exception caught here leaves cipherReady false, so
                    // fingerprint unlock is skipped for this resume.
                    val secretKey = this.keyStore.getKey("yourKey", null) as SecretKey
                    this.cipher.init(1, secretKey)
                    cipherReady = true
                } catch (e: KeyStoreException) {
                } catch (e: CertificateException) {
                } catch (e: UnrecoverableKeyException) {
                } catch (e: IOException) {
                } catch (e: NoSuchAlgorithmException) {
                } catch (e: InvalidKeyException) {
                }

                if (cipherReady) {
                    // The handler receives the icon and status views plus a PinDialogCallback for
                    // this activity; it is stored so that pausing and PIN entry can cancel it.
                    val handler = FingerprintAuthCallback(fingerprintManager, this.fingerprintIcon, this.fingerprintStatus, PinDialogCallback(this))
                    this.fingerprintHandler = handler
                    val cryptoObject = FingerprintManagerCompat.CryptoObject(this.cipher)
                    // Start listening for a fingerprint
                    if (handler.fingerprintManager.isHardwareDetected && handler.fingerprintManager.hasEnrolledFingerprints()) {
                        val signal = CancellationSignal()
                        handler.cancellationSignal = signal
                        handler.cancelled = false
                        // Flags 0 and a null Handler select the defaults; authentication results
                        // go to the handler callback.
                        handler.fingerprintManager.authenticate(cryptoObject, 0, signal, handler, null)
                        handler.icon.setImageResource(R.drawable.ic_fp_40px)
                    }

                    // This is set whenever the cipher is ready, even if the inner check skipped
                    // authenticate, so in that case the icon stays visible.
                    fingerprintStarted = true
                }
            }
        }

        // Without active listening, the icon is always hidden, and the status message is kept only
        // for problems the user can fix in settings.
        if (!fingerprintStarted) {
            this.fingerprintIcon.visibility = View.GONE
            if (!this.keepStatusVisible) {
                this.fingerprintStatus.visibility = View.GONE
            }
        }
    }

    /**
     * Stops fingerprint listening whenever the screen leaves the foreground; the next onResume
     * starts it again with a new signal.
     */
    public override fun onPause() {
        super.onPause()
        val handler = fingerprintHandler
        if (handler != null) {
            val signal = handler.cancellationSignal
            if (signal != null) {
                handler.cancelled = true
                signal.cancel()
                handler.cancellationSignal = null
            }
        }
    }

    /**
     * The up arrow follows the same rule as back: it closes the screen only in "save" mode, yet it
     * always reports the event as handled.
     */
    public override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * As an inner class, each instance holds a reference to the activity; it wraps the keystore
     * setup failures thrown from initKeyStore.
     */
    inner class FingerprintException(e: Exception) : Exception(e)
}
