/*
 * Records an asset check: the user scans or types an asset code, picks a status and a reason from
 * spinners filled from the database, takes a photo through CameraActivity, and saves the record
 * through DatabaseHelper. Spinner rows are kept in insertion-ordered maps, so a spinner position
 * can be turned back into a database id. Before the camera opens, a file name is reserved;
 * onActivityResult then keeps the new photo or falls back to the previous one. Barcode and camera
 * results both come back through onActivityResult. Saving checks the input, writes the row, marks
 * data for sync and closes the screen with RESULT_OK.
 */
package com.dravedex.sfa1.Asset

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.zxing.integration.android.IntentIntegrator
import com.dravedex.sales.Classes.ReturnNumberGenerator
import com.dravedex.sfa1.Common.CameraActivity
import com.dravedex.sfa1.Common.GlideHelper
import com.dravedex.sales.R
import com.dravedex.sales.SessionData
import com.dravedex.sales.SessionUser
import com.dravedex.sfa1.DatabaseHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AssetCheckFragment : Fragment() {

    private lateinit var dataHelperSFA:DatabaseHelper

    private var imageName = ""
    private var imagePath = ""
    /**
     * Holds the path from before the latest camera launch, so a cancelled capture can restore it
     * and a successful one can delete the old file.
     */
    private var previousImagePath = ""
    /**
     * Filled from the fragment arguments and passed unchanged to saveCustomerAsset.
     */
    private var latitude  = ""
    private var longitude = ""
    private val imagePrefix = "AI"
    private val imageExtension = ".jpg"
    private var imageCaptured = false

    private var assetSaved = false

    /**
     * Linked maps keep cursor row order, so the spinner's value list and the key list line up by
     * index; e.g. rows (5,"Ok"),(9,"Broken") make spinner position 1 map to id 9.
     */
    private val assetStatuses = linkedMapOf<Int, String>()
    private val reasons = linkedMapOf<Int, String>()

    companion object {
        // Coordinates go into the arguments bundle, so they survive fragment recreation; onCreate
        // reads them back.
        fun newInstance(latitude:String, longitude:String): AssetCheckFragment {
            val f = AssetCheckFragment()
            val args = Bundle()
            args.putString("latitude",latitude)
            args.putString("longitude",longitude)
            f.arguments = args
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Keeps this instance, with its image paths and maps, across configuration changes.
        retainInstance = true

        dataHelperSFA = DatabaseHelper(context)

        val args = arguments
        if (args!=null) {
            latitude = args.getString("latitude")
            longitude = args.getString("longitude")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // fragment already created
        if (view!=null) {
            return view
        }

        val view = inflater.inflate(R.layout.fragment_asset_check2, container, false)

        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        view.findViewById<ImageView>(R.id.btnAssetCheckImage).setOnClickListener { launchCamera() }
        view.findViewById<ImageView>(R.id.button_barcode).setOnClickListener { startBarcodeScan() }

        // The number is generated here only to show it; saveAsset builds its own generator and
        // number rather than reading this text.
        val returnNumberGenerator = ReturnNumberGenerator(context,
                SessionData.getInstance().typeCode14!!, SessionUser.getInstance().salesmanId)
        val customerReturnNumber = returnNumberGenerator.generate(SessionData.getInstance().sessionKey)
        view.findViewById<TextView>(R.id.value_asset).text = customerReturnNumber
        loadAssetStatuses(view)
        loadReasons(view)
    }

    private fun loadAssetStatuses(view: View) {

        // Clearing drops ids that may no longer be in the table when the lists are loaded again.
        assetStatuses.clear()

        val spinner = view.findViewById<Spinner>(R.id.value_asset_status)
        val cursor: Cursor = dataHelperSFA.assetStates
        // moveToNext from the start position visits every row; an empty cursor leaves both the map
        // and the spinner empty.
        while (cursor.moveToNext()) {
            val lname = cursor.getString(cursor.getColumnIndex("lname"))
            val id = cursor.getInt(cursor.getColumnIndex("assetstateid"))

            // A repeated id overwrites the label but keeps the spot where it was first inserted.
            assetStatuses[id] = lname
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        spinner.adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, assetStatuses.values.toList())
    }

    private fun loadReasons(view: View) {

        reasons.clear()

        val spinner = view.findViewById<Spinner>(R.id.value_reason)
        val cursor: Cursor = dataHelperSFA.getReasons(3)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val lname = cursor.getString(cursor.getColumnIndex("lname"))
                val id = cursor.getInt(cursor.getColumnIndex("reasonid"))

                reasons[id]= lname
            } while (cursor.moveToNext())
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        spinner.adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, reasons.values.toList())
    }

    private fun createImageFile(): File {
        val userId = SessionUser.getInstance().userId.toString()
        // The timestamp is to the second, giving names like AI_<userId>_<yyyyMMdd_HHmmss>.jpg.
        val timeStamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(Date())
        val fileName = "${imagePrefix}_${userId}_$timeStamp$imageExtension"

        // Only the directory is created here; the file itself is left for CameraActivity to write,
        // and launchCamera uses just its name.
        val pictureDir = File(context?.getExternalFilesDir(null),"assets")

        if (!pictureDir.exists()) {
            pictureDir.mkdirs()
        }

        return File(pictureDir, fileName)
    }

    private fun deleteImageFile() {
        // Removes whatever imagePath names; if the file was never written, File.delete returns
        // false and nothing happens.
        val imageFile = File(imagePath)
        imageFile.delete()
    }

    private fun saveAsset() {
        val assetCode = (view?.findViewById(R.id.value_barcode) as EditText).text.toString()
        val spinner = view?.findViewById(R.id.value_asset_status) as Spinner

        // With an empty spinner there is no selection, so "-1" is sent as the status id; otherwise
        // the position indexes the ordered key list.
        val assetStatusId = if (spinner.selectedItem != null)
        {
            val keys = assetStatuses.keys
            keys.toList()[spinner.selectedItemPosition].toString()
        }
        else
        {
            "-1"
        }

        val spinnerReason = view?.findViewById(R.id.value_reason) as Spinner

        // Unlike the status, the reason is saved as its label text, not its id from the reasons
        // map.
        val reason =
                if (spinnerReason.selectedItem != null)
                    (view?.findViewById(R.id.value_reason) as Spinner).selectedItem.toString()
                else
                    ""
        val remarks = (view?.findViewById(R.id.value_remarks) as EditText).text.toString()

        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dt = sdf.format(calendar.time)

        // The code is checked first, then the image; the first failure shows a dialog and returns
        // before anything is written.
        if (assetCode.isEmpty()) {
            AlertDialog.Builder(context!!)
                    .setTitle(R.string.assets)
                    .setMessage(R.string.err_enter_asset_code)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            return
        }

        val imgFile = File(imagePath)
        // With no capture, imagePath is the empty string and File("") does not exist, so this
        // check also catches that case.
        if (!imgFile.exists()) {
            AlertDialog.Builder(context!!)
                    .setTitle(R.string.assets)
                    .setMessage(R.string.err_take_asset_image)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            return
        }

        val thumbNailFileName = imgFile.name

        val returnNumberGenerator = ReturnNumberGenerator(context,
                SessionData.getInstance().typeCode14!!, SessionUser.getInstance().salesmanId)

        val returnNumber = returnNumberGenerator.generate(SessionData.getInstance().sessionKey)

        // A missing number stops the save before any database write.
        if (returnNumber == null || returnNumber.isEmpty()) {
            Toast.makeText(context, R.string.error_asset, Toast.LENGTH_SHORT).show()
            return
        }

        // The generator is passed along with the number it produced.
        dataHelperSFA.saveCustomerAsset(SessionData.getInstance().distanceLimit,
                SessionData.getInstance().warehouseId, assetCode, assetStatusId, remarks, reason,
                dt, imagePath, thumbNailFileName, SessionUser.getInstance().salesmanId, latitude, longitude,
                returnNumberGenerator, returnNumber)

        // The sync flag is set both in the session and in stored preferences, so unsynced assets
        // stay marked after a restart.
        SessionData.getInstance().syncEnabled = true
        val preferences = context?.getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
        val editor = preferences?.edit()
        editor?.putBoolean(getString(R.string.pref_assets_unsync_key), true)?.apply()

        assetSaved = true
        // Sets the result before going back, so the calling activity gets RESULT_OK as the screen
        // closes.
        getActivity()?.setResult(Activity.RESULT_OK)
        getActivity()?.onBackPressed()
    }

    fun startBarcodeScan() {
        // forSupportFragment sends the scan result to this fragment's onActivityResult rather than
        // the activity's.
        val integrator = IntentIntegrator.forSupportFragment(this)
        integrator.setPrompt("Scan asset barcode")
        integrator.setBeepEnabled(false)
        integrator.initiateScan()
    }

    fun launchCamera() {
        // The current path has to be saved first, because imagePath is replaced before the camera
        // result arrives.
        previousImagePath = imagePath
        imageName = createImageFile().name

        val intent = Intent(context, CameraActivity::class.java)
        intent.putExtra(CameraActivity.folderNameKey, "assets")
        intent.putExtra(CameraActivity.imageNameKey, imageName)

        // Builds the same directory as createImageFile, so imagePath points to where the camera is
        // told to write.
        val dir = File(context?.getExternalFilesDir(null), "assets")
        imagePath = File(dir, imageName).absolutePath
        startActivityForResult(intent, CameraActivity.requestCode)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.options_asset_check, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId

        if (id == R.id.actionbar_save) {
            saveAsset()
        }
        else if(id == R.id.actionbar_camera) {
            launchCamera()
        }

        // Handled items still fall through to super, and its return value is what is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult gives null for results that are not a scan, so scan results are
        // checked first.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val etAssetNo = view?.findViewById(R.id.value_barcode) as EditText

            // Null contents means the scan was cancelled: the field is cleared and left open for
            // typing; a scanned code locks it.
            if (result.contents == null) {
                etAssetNo.setText("")
                etAssetNo.isEnabled = true
            }
            else
            {
                etAssetNo.setText(result.contents)
                etAssetNo.isEnabled = false
            }
        }
        else if(requestCode == CameraActivity.requestCode) {
            // On cancel the file reserved for the new capture is removed and the previous image is kept; on
            // success the previous image file is deleted and the preview is refreshed.
            imageCaptured = resultCode == Activity.RESULT_OK
            if (!imageCaptured) {
                deleteImageFile()
                imagePath = previousImagePath
            } else {
                // The earlier photo is replaced, so its file is deleted to avoid leaving orphans
                // in the assets folder.
                val previousImagePathFile = File(previousImagePath)
                if (previousImagePathFile.exists()) {
                    previousImagePathFile.delete()
                }
                val imageView = view!!.findViewById<ImageView>(R.id.btnAssetCheckImage)
                // The new photo is shown in the capture button itself as a preview.
                GlideHelper.with(imageView).load(File(imagePath)).into(imageView)
            }
        }
        else
        {
            // Any other request is passed on to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
