/*
 * Runs a camera QR scanner screen that collects a set of QR codes, rebuilds a CarInspectionQrData
 * from their texts and opens a web page with those fields in its query string. Camera frames reach
 * onRead, which decodes every QR symbol in a frame and passes each one to process. process sorts
 * symbols into the KCar or standard-car slot arrays and updates the matching indicator views. When
 * every slot in a set is filled, parseKCar or parseStandard splits the texts on "/" and transit
 * turns the result into a URL. The camera surface is shown only after permission is confirmed, by
 * checkCameraPermission or onRequestPermissionsResult.
 */
package jp.co.weltalin.android.apps.navi.ui.qr

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import barcode.decode.AdaptiveBinarizer
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import app.domain.DomainRegistry
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import app.scan.CameraPreview
import app.scan.CarInspectionQrData
import app.scan.QrCodeReadListener

/**
 * Implements QrCodeReadListener so the CameraPreview created in onCreateView can hand camera
 * frames to onRead.
 */
class QrCodeReaderFragment : AbstractUIFragment(), QrCodeReadListener {

    /**
     * Slot 0 takes a text containing "K/31" and slot 1 one containing "K/22". An empty string
     * marks a slot as unread, and parseKCar runs only when both are filled.
     */
    private val mKCarQRCodeResults: Array<String> = arrayOf("", "")
    /**
     * Slots 0 to 2 take the symbols of a three-symbol structured append, by their index. Slot 3
     * takes the separate symbol. parseStandard joins slots 0 to 2 in order as its first input.
     */
    private val mStandardCarQRCodeResults: Array<String> = arrayOf("", "", "", "")
    private lateinit var mAppBar: SimpleAppBar
    private lateinit var mGuideImage: ImageView
    private lateinit var mGuideText: TextView
    private lateinit var mGuideText2: TextView
    private lateinit var mSurfaceView: SurfaceView
    /**
     * For each slot, the QrCode view is shown while the slot is unread, and the Active and Check
     * views replace it once it is read. resetKCarQrData restores the unread state.
     */
    private lateinit var mKCarQrCode1: ImageView
    private lateinit var mKCarQrCode2: ImageView
    private lateinit var mKCarQrCodeActive1: ImageView
    private lateinit var mKCarQrCodeActive2: ImageView
    private lateinit var mKCarCheck1: ImageView
    private lateinit var mKCarCheck2: ImageView
    private lateinit var mGuideImageKCar: ConstraintLayout
    private lateinit var mGuideImageStandardCar: ConstraintLayout
    /**
     * Five indicator sets serve four slots: filling slot 3 turns on both the fourth and the fifth
     * set.
     */
    private lateinit var mStandardCarQrCode1: ImageView
    private lateinit var mStandardCarQrCode2: ImageView
    private lateinit var mStandardCarQrCode3: ImageView
    private lateinit var mStandardCarQrCode4: ImageView
    private lateinit var mStandardCarQrCode5: ImageView
    private lateinit var mStandardCarQrCodeActive1: ImageView
    private lateinit var mStandardCarQrCodeActive2: ImageView
    private lateinit var mStandardCarQrCodeActive3: ImageView
    private lateinit var mStandardCarQrCodeActive4: ImageView
    private lateinit var mStandardCarQrCodeActive5: ImageView
    private lateinit var mStandardCarCheck1: ImageView
    private lateinit var mStandardCarCheck2: ImageView
    private lateinit var mStandardCarCheck3: ImageView
    private lateinit var mStandardCarCheck4: ImageView
    private lateinit var mStandardCarCheck5: ImageView
    /**
     * Non-null while an error dialog is open; errorDialog uses it as its open-dialog guard.
     */
    private var mErrorDialog: SimpleDialog? = null

    /**
     * Either shows the preview surface or gets permission first, through the system prompt or
     * through the settings dialog.
     */
    private fun checkCameraPermission() {
        if (activity != null && activity!!.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            val applicationConfig = DomainRegistry.getInstance().serviceLocator.cacheService
            // shouldShowRequestPermissionRationale returns false both before the first request and
            // after the prompt has been blocked. The stored flag tells these two cases apart, so
            // the settings dialog appears only once a request has already been made.
            if (applicationConfig.cameraPermissionRequested
                    .get() && !this.requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            ) {
                showRequestPermissionDialog()
            } else {
                // 502 is the request code that onRequestPermissionsResult matches on.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 502)
            }
        } else {
            // Permission is already held, so the surface is shown at once, and its holder can then
            // create the surface that the preview draws on.
            mSurfaceView.visibility = View.VISIBLE
            mSurfaceView.setZOrderMediaOverlay(true)
        }
    }

    private fun errorDialog() {
        // mErrorDialog is set back to null when either button closes it, so at most one error
        // dialog is open at a time, and parse failures while it is open return at once.
        if (mErrorDialog != null) {
            return
        }
        val mainActivity = mainActivity ?: return
        val dialog = SimpleDialog(mainActivity)
        mErrorDialog = dialog
        dialog.setTitleText(getString(R.string.qrcode_scan_error_title))
        dialog.addComment(getString(R.string.qrcode_scan_error_comment))
        dialog.setLeftButtonText(getString(R.string.qrcode_scan_error_cancel))
        dialog.setRightButtonText(getString(R.string.qrcode_scan_error_continue))
        // Cancel leaves the screen through onBackPressed.
        dialog.setOnLeftClickListener {
            onBackPressed()
            mErrorDialog?.dismiss()
            mErrorDialog = null
        }
        // Continue clears both slot sets and their indicators, so scanning starts over without the
        // texts that failed to parse.
        dialog.setOnRightClickListener {
            resetStandardCarQrData()
            resetKCarQrData()
            mErrorDialog?.dismiss()
            mErrorDialog = null
        }
        dialog.show(requireActivity().supportFragmentManager, "")
    }

    /**
     * Reads fields by position after splitting on "/": scan1[3] gives the two number parts,
     * scan1[4] the expiration, scan1[5] the first-registered year and month, scan1[6] the car
     * type, and scan2[4] the identifier. A field that fails its format check stays an empty
     * string. Only too few fields open the error dialog and return null.
     */
    private fun parseKCar(input1: String, input2: String): CarInspectionQrData? {
        val scan1 = input1.split("/")
        val scan2 = input2.split("/")
        // The first text needs at least 7 fields and the second at least 5, matching the highest
        // indices read below.
        if (!(scan1.size >= 7 && scan2.size >= 5)) {
            errorDialog()
            return null
        }
        var chassisNumber = ""
        var chassisNumber1 = ""
        // A 9-character field splits 5+4, so "ABC123456" gives "ABC12" and "3456". A 10-character
        // field containing "*" splits 6+4. Any other length leaves both parts empty.
        if (scan1[3].length == 9) {
            chassisNumber = scan1[3].substring(0, 5)
            chassisNumber1 = scan1[3].substring(5, 9)
        } else if (scan1[3].length == 10 && scan1[3].contains("*")) {
            chassisNumber = scan1[3].substring(0, 6)
            chassisNumber1 = scan1[3].substring(6, 10)
        }
        var inspectionDate = ""
        // A six-character yymmdd value is placed in the 2000s, so "250131" becomes "2025-01-31".
        // The value "999999", or any other length, leaves it empty. The characters themselves are
        // not checked as digits.
        if (scan1[4] != "999999" && scan1[4].length == 6) {
            val year = scan1[4].substring(0, 2)
            val month = scan1[4].substring(2, 4)
            val day = scan1[4].substring(4, 6)
            inspectionDate = "20$year-$month-$day"
        }
        var registerDate = ""
        // Only the first two characters must parse as a number. Years under 50 go to the 2000s and
        // the rest to the 1900s, so "0405" gives "2004-05-01" and "9803" gives "1998-03-01". The
        // day is always 01.
        if (scan1[5].length == 4 && scan1[5].substring(0, 2).toIntOrNull() != null) {
            val registerYear = scan1[5].substring(0, 2)
            val registerMonth = scan1[5].substring(2, 4)
            registerDate = if (registerYear.toInt() < 50) {
                "20$registerYear-$registerMonth-01"
            } else {
                "19$registerYear-$registerMonth-01"
            }
        }
        return CarInspectionQrData(
            carTypeNumber = chassisNumber,
            categoryNumber = chassisNumber1,
            expiration = inspectionDate,
            firstRegisteredYearMonth = registerDate,
            carType = scan1[6],
            carIdentifier = scan2[4],
            isKCar = 1
        )
    }

    /**
     * Uses the same field rules as parseKCar, with every index one lower: scan1[2] to scan1[5] and
     * scan2[3]. isKCar is set to 0.
     */
    private fun parseStandard(input1: String, input2: String): CarInspectionQrData? {
        // Both inputs must contain "2/" before any splitting happens, otherwise the error dialog
        // opens.
        if (!(input1.contains("2/") && input2.contains("2/"))) {
            errorDialog()
            return null
        }
        val scan1 = input1.split("/")
        val scan2 = input2.split("/")
        // The two texts need at least 6 and 4 fields, one more than the highest index read from
        // each.
        if (scan1.size >= 6 && scan2.size >= 4) {
            var chassisNumber = ""
            var chassisNumber1 = ""
            if (scan1[2].length == 9) {
                chassisNumber = scan1[2].substring(0, 5)
                chassisNumber1 = scan1[2].substring(5, 9)
            } else if (scan1[2].length == 10 && scan1[2].contains("*")) {
                chassisNumber = scan1[2].substring(0, 6)
                chassisNumber1 = scan1[2].substring(6, 10)
            }
            var inspectionDate = ""
            if (scan1[3] != "999999"
                && scan1[3].length == 6
            ) {
                val year = scan1[3].substring(0, 2)
                val month = scan1[3].substring(2, 4)
                val day = scan1[3].substring(4, 6)
                inspectionDate = "20$year-$month-$day"
            }
            var registerDate = ""
            if (scan1[4].length == 4 && scan1[4].substring(0, 2).toIntOrNull() != null) {
                val registerYear = scan1[4].substring(0, 2)
                val registerMonth = scan1[4].substring(2, 4)
                registerDate = if (registerYear.toInt() < 50) {
                    "20$registerYear-$registerMonth-01"
                } else {
                    "19$registerYear-$registerMonth-01"
                }
            }
            return CarInspectionQrData(
                carTypeNumber = chassisNumber,
                categoryNumber = chassisNumber1,
                expiration = inspectionDate,
                firstRegisteredYearMonth = registerDate,
                carType = scan1[5],
                carIdentifier = scan2[3],
                isKCar = 0
            )
        } else {
            errorDialog()
            return null
        }
    }

    /**
     * Sorts one decoded symbol into a slot using its raw bytes and text, updates the indicators,
     * and parses once a set is complete. A symbol that matches no rule is dropped without a
     * message.
     */
    private fun process(result: Result) {
        val currentType = result.rawBytes[0].toInt() and 0xF0
        // 0x30: structured append header; low nibble is the symbol index, next byte's high nibble the symbol count - 1
        if (currentType == 48) {
            // For raw bytes 0x31, 0x2A this gives index 0x1 = 1 and total (0x20 shr 4) + 1 = 3. In
            // Kotlin, the infix and and shr are evaluated left to right.
            val index = result.rawBytes[0].toInt() and 0x0F
            val total = (result.rawBytes[1].toInt() and 0xF0 shr 4) + 1
            // Only three-symbol sequences fill slots 0 to 2. An index above 2 matches no branch
            // and is ignored.
            if (total == 3) {
                when (index) {
                    0 -> {
                        mStandardCarQRCodeResults[0] = result.text
                        mStandardCarQrCodeActive1.visibility = View.VISIBLE
                        mStandardCarCheck1.visibility = View.VISIBLE
                        mStandardCarQrCode1.visibility = View.INVISIBLE
                    }
                    1 -> {
                        mStandardCarQRCodeResults[1] = result.text
                        mStandardCarQrCodeActive2.visibility = View.VISIBLE
                        mStandardCarCheck2.visibility = View.VISIBLE
                        mStandardCarQrCode2.visibility = View.INVISIBLE
                    }
                    2 -> {
                        mStandardCarQRCodeResults[2] = result.text
                        mStandardCarQrCodeActive3.visibility = View.VISIBLE
                        mStandardCarCheck3.visibility = View.VISIBLE
                        mStandardCarQrCode3.visibility = View.INVISIBLE
                    }
                }
            } else {
                // Any other total is taken as the separate symbol when its text contains "2/" and
                // splits into more than three fields. parseStandard needs that many, because it
                // reads scan2[3].
                val result0 = result.text
                if (result0.contains("2/")) {
                    val result1 = result.text
                    val scan1 = result1.split("/")
                    if (scan1.size > 3) {
                        mStandardCarQRCodeResults[3] = result.text
                        mStandardCarQrCodeActive4.visibility = View.VISIBLE
                        mStandardCarCheck4.visibility = View.VISIBLE
                        mStandardCarQrCode4.visibility = View.INVISIBLE
                        mStandardCarQrCodeActive5.visibility = View.VISIBLE
                        mStandardCarCheck5.visibility = View.VISIBLE
                        mStandardCarQrCode5.visibility = View.INVISIBLE
                    }
                }
            }

            // init view.
            if (mStandardCarQRCodeResults.any { it.isNotEmpty() }) {
                // Switches from the first guide to the standard-car guide as soon as any slot
                // holds text.
                mGuideText.visibility = View.GONE
                mGuideText2.visibility = View.VISIBLE
                mGuideImage.visibility = View.GONE
                mGuideImageStandardCar.visibility = View.VISIBLE
            }

            // parse qr code
            if (mStandardCarQRCodeResults.all { it.isNotEmpty() }) {
                // Slots 0 to 2 are joined in index order with nothing between them, and the joined
                // string is then split as one text.
                val parseData = parseStandard(
                    input1 = mStandardCarQRCodeResults[0] + mStandardCarQRCodeResults[1] + mStandardCarQRCodeResults[2],
                    input2 = mStandardCarQRCodeResults[3]
                )
                // A null result means parseStandard has already opened the error dialog. The slots
                // stay filled, so later frames that complete the set again stop at the guard in
                // errorDialog until continue clears them.
                parseData?.let {
                    transit(it)
                }
            }
        } else {
            // A symbol without the structured append header is checked for KCar text. Anything
            // else is ignored.
            var result0 = result.text
            if (result0.contains("K02") || result0.contains("K/")) {
                // init view.
                mGuideText.visibility = View.GONE
                mGuideText2.visibility = View.VISIBLE
                mGuideImage.visibility = View.GONE
                mGuideImageKCar.visibility = View.VISIBLE

                // store QR code data
                result0 = result.text
                // A text containing "K/31" goes to slot 0; failing that, one containing "K/22"
                // goes to slot 1. Reading either again overwrites its slot. A "K02" text that
                // matches neither only switches the guide.
                if (result0.contains("K/31")) {
                    mKCarQRCodeResults[0] = result.text
                    mKCarQrCodeActive1.visibility = View.VISIBLE
                    mKCarCheck1.visibility = View.VISIBLE
                    mKCarQrCode1.visibility = View.INVISIBLE
                } else {
                    result0 = result.text
                    if (result0.contains("K/22")) {
                        mKCarQRCodeResults[1] = result.text
                        mKCarQrCodeActive2.visibility = View.VISIBLE
                        mKCarCheck2.visibility = View.VISIBLE
                        mKCarQrCode2.visibility = View.INVISIBLE
                    }
                }
                // Parses only once both slots hold text. On a null result the slots stay filled,
                // as in the standard-car branch.
                if (mKCarQRCodeResults.all { it.isNotEmpty() }) {
                    val parseData = parseKCar(
                        input1 = mKCarQRCodeResults[0],
                        input2 = mKCarQRCodeResults[1]
                    )
                    parseData?.let {
                        transit(it)
                    }
                }
            }
        }
    }

    /**
     * Returns the KCar indicators to their unread state and empties both slots, so process must
     * collect both texts again.
     */
    private fun resetKCarQrData() {
        mKCarQrCodeActive1.visibility = View.GONE
        mKCarQrCodeActive2.visibility = View.GONE
        mKCarCheck1.visibility = View.GONE
        mKCarCheck2.visibility = View.GONE
        mKCarQrCode1.visibility = View.VISIBLE
        mKCarQrCode2.visibility = View.VISIBLE
        mKCarQRCodeResults.fill("")
    }

    /**
     * Does the same for all five standard-car indicator sets and the four standard-car slots.
     */
    private fun resetStandardCarQrData() {
        mStandardCarQrCodeActive1.visibility = View.GONE
        mStandardCarQrCodeActive2.visibility = View.GONE
        mStandardCarQrCodeActive3.visibility = View.GONE
        mStandardCarQrCodeActive4.visibility = View.GONE
        mStandardCarQrCodeActive5.visibility = View.GONE
        mStandardCarCheck1.visibility = View.GONE
        mStandardCarCheck2.visibility = View.GONE
        mStandardCarCheck3.visibility = View.GONE
        mStandardCarCheck4.visibility = View.GONE
        mStandardCarCheck5.visibility = View.GONE
        mStandardCarQrCode1.visibility = View.VISIBLE
        mStandardCarQrCode2.visibility = View.VISIBLE
        mStandardCarQrCode3.visibility = View.VISIBLE
        mStandardCarQrCode4.visibility = View.VISIBLE
        mStandardCarQrCode5.visibility = View.VISIBLE
        mStandardCarQRCodeResults.fill("")
    }

    /**
     * Shown when the camera prompt will not appear again. The first button opens this app's
     * details page in system settings, where permission can be granted; the second only closes the
     * dialog.
     */
    private fun showRequestPermissionDialog() {
        val currentActivity: FragmentActivity? = this.activity
        if (currentActivity != null) {
            val builder = AlertDialog.Builder(currentActivity)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle(R.string.qrcode_permission_title)
            builder.setMessage(R.string.qrcode_permission_comment)
            builder.setPositiveButton(
                "設定"
            ) { _: DialogInterface?, _: Int ->
                val intent =
                    Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // Builds a package URI from this app's package name, which the details settings
                // action uses to pick the app.
                intent.data = Uri.fromParts("package", context?.packageName, null)
                startActivity(intent)
            }
            builder.setNegativeButton(
                "OK"
            ) { _: DialogInterface?, _: Int -> }
            builder.show()
        }
    }

    /**
     * Builds the target URL from the parsed fields, sets up the web view with it, then pushes the
     * fragment that shows it over this one.
     */
    private fun transit(data: CarInspectionQrData) {
        // The bundled appinfo.json gives the URL until app_info has given one.
        var url = AppInfo.API.getUrl("qr_code_reader_url") ?: mainActivity?.let { AppInfo.API.getJson2Url(it, "qr_code_reader_url") }
        // Appends seven query parameters in a fixed order, with values as the parser produced
        // them, such as "...&chassisNum=X1&isKeiCar=0" for a standard car.
        url += "?typeNum=" + data.carTypeNumber + "&catNum=" + data.categoryNumber + "&inspDate=" + data.expiration + "&registDate=" + data.firstRegisteredYearMonth + "&carType=" + data.carType + "&chassisNum=" + data.carIdentifier + "&isKeiCar=" + data.isKCar
        mainActivity?.setupWebView(WebViewType.STANDARD, 0, null, url)
        mainActivity?.pushFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
    }

    /**
     * The app bar's back button and the error dialog's cancel button both call this; it pops this
     * fragment through mainActivity.
     */
    override fun onBackPressed() {
        mainActivity?.popFragment()
    }

    /**
     * Binds every view, connects the camera preview to this fragment, then checks permission,
     * which may show the surface right away.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qr_code_reader, container, false)
        mAppBar = view.findViewById(R.id.qr_code_reader_toolbar)
        mAppBar.setBackClickListener {
            onBackPressed()
        }
        mSurfaceView = view.findViewById(R.id.qr_code_reader_surfaceview)
        // Stays hidden until permission is confirmed. A SurfaceView creates its surface, and so
        // fires its holder callbacks, only while it is visible.
        mSurfaceView.visibility = View.GONE
        // The preview gets this fragment as its listener and is registered as the holder callback;
        // this is how frames reach onRead.
        val cameraPreview = CameraPreview()
        cameraPreview.listener = this
        mSurfaceView.holder.addCallback(cameraPreview)

        mGuideText = view.findViewById(R.id.qr_code_reader_guide_text)
        mGuideImage = view.findViewById(R.id.qr_code_reader_guide_image)
        mGuideText2 = view.findViewById(R.id.qr_code_reader_guide_text_2)
        mGuideImageStandardCar = view.findViewById(R.id.qr_code_reader_guide_standard_car)
        // QrCode and Active fields numbered n use layout ids numbered n+1, while Check fields use
        // n.
        mStandardCarQrCode1 = view.findViewById(R.id.qr_code_reader_standard_car_qr_2)
        mStandardCarQrCode2 = view.findViewById(R.id.qr_code_reader_standard_car_qr_3)
        mStandardCarQrCode3 = view.findViewById(R.id.qr_code_reader_standard_car_qr_4)
        mStandardCarQrCode4 = view.findViewById(R.id.qr_code_reader_standard_car_qr_5)
        mStandardCarQrCode5 = view.findViewById(R.id.qr_code_reader_standard_car_qr_6)
        mStandardCarQrCodeActive1 = view.findViewById(R.id.qr_code_reader_standard_car_qr_2_active)
        mStandardCarQrCodeActive2 = view.findViewById(R.id.qr_code_reader_standard_car_qr_3_active)
        mStandardCarQrCodeActive3 = view.findViewById(R.id.qr_code_reader_standard_car_qr_4_active)
        mStandardCarQrCodeActive4 = view.findViewById(R.id.qr_code_reader_standard_car_qr_5_active)
        mStandardCarQrCodeActive5 = view.findViewById(R.id.qr_code_reader_standard_car_qr_6_active)
        mStandardCarCheck1 = view.findViewById(R.id.qr_code_reader_standard_car_qr_check_1)
        mStandardCarCheck2 = view.findViewById(R.id.qr_code_reader_standard_car_qr_check_2)
        mStandardCarCheck3 = view.findViewById(R.id.qr_code_reader_standard_car_qr_check_3)
        mStandardCarCheck4 = view.findViewById(R.id.qr_code_reader_standard_car_qr_check_4)
        mStandardCarCheck5 = view.findViewById(R.id.qr_code_reader_standard_car_qr_check_5)

        mGuideImageKCar = view.findViewById(R.id.qr_code_reader_guide_k_car)
        // KCar fields 1 and 2 map to layout ids 4 and 5 for QrCode and Active, and to 1 and 2 for
        // Check.
        mKCarQrCode1 = view.findViewById(R.id.qr_code_reader_k_car_qr_4)
        mKCarQrCode2 = view.findViewById(R.id.qr_code_reader_k_car_qr_5)
        mKCarQrCodeActive1 = view.findViewById(R.id.qr_code_reader_k_car_qr_4_active)
        mKCarQrCodeActive2 = view.findViewById(R.id.qr_code_reader_k_car_qr_5_active)
        mKCarCheck1 = view.findViewById(R.id.qr_code_reader_k_car_qr_check_1)
        mKCarCheck2 = view.findViewById(R.id.qr_code_reader_k_car_qr_check_2)

        // Runs only after every view is bound, because both of its outcomes touch mSurfaceView.
        checkCameraPermission()
        // Portrait is locked while this screen exists; onDestroy releases it.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands orientation back to the system, undoing the lock set in onCreateView.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Decodes all QR symbols in one preview frame and passes each to process in the order the
     * reader returns them.
     */
    override fun onRead(data: ByteArray, camera: Camera) {
        val cameraWidth = camera.parameters.previewSize.width
        val cameraHeight = camera.parameters.previewSize.height
        // Reads the frame's first width×height bytes as luminance and keeps a region from the
        // top-left corner that is half the preview width and the full height. A 1280×720 preview
        // gives a 640×720 area.
        val source: PlanarYUVLuminanceSource = PlanarYUVLuminanceSource(data, cameraWidth, cameraHeight, 0, 0, cameraWidth / 2, cameraHeight, false)

        val binaryImage = BinaryBitmap(
            AdaptiveBinarizer(
                source
            )
        )

        val hint = mutableMapOf<DecodeHintType, Any>()
        // TRY_HARDER makes the reader spend more time per frame looking for symbols.
        hint[DecodeHintType.TRY_HARDER] = true

        try {
            // Each symbol found is processed, so two codes in view can fill two slots from a
            // single frame.
            val results: Array<Result>? = QRCodeMultiReader().decodeMultiple(binaryImage, hint)
            results?.forEach { result -> process(result) }
        } catch (e: NotFoundException) {
            // no QR code in this frame
        }
    }

    /**
     * Handles the answer to the request made in checkCameraPermission with code 502.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 502) {
            try {
                // An empty array means the request was interrupted. Returning here skips setting
                // the flag, so the next check shows the prompt again.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mSurfaceView.visibility = View.VISIBLE
                    mSurfaceView.setZOrderMediaOverlay(true)
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial points the user to system settings straight away.
                    showRequestPermissionDialog()
                }
                // Recording that the prompt has been shown lets checkCameraPermission tell a first
                // request from a blocked one the next time it runs.
                if (mainActivity != null
                    && mainActivity!!.applicationContext != null
                ) {
                    val applicationConfig = DomainRegistry.getInstance().serviceLocator.cacheService
                    if (!applicationConfig.cameraPermissionRequested.get()) {
                        applicationConfig.cameraPermissionRequested.set(true)
                    }
                }
            } catch (e: Exception) {
                // Any exception in this handler is logged and not rethrown.
                DebugLog.logException(e)
            }
        }
    }
}
