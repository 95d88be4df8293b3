/*
 * Lists the images attached to one expense, cheque, bank account or customer record in a
 * two-column grid, and adds new ones through a camera activity. configureByType reads the activity
 * argument and picks the table, key column, file-name prefix and subfolder; setupViews then loads
 * that record's rows as saved images. A capture adds an unsaved image built from pendingPhotoPath,
 * which survives process death through the saved state. Menu items and confirmation dialogs then
 * insert the unsaved images as rows, delete them with their files, or mark one image as default.
 * The dialog listeners are nested classes that hold the fragment and work directly on its private
 * fields.
 */
package com.dravedex.sfa1.Gallery

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dravedex.sales.AmountFormatter
import com.dravedex.sales.Classes.ImageFileUtils
import com.dravedex.sales.Classes.StorageUtil
import com.dravedex.sfa1.Common.CameraActivity
import com.dravedex.sales.R
import com.dravedex.sfa1.DatabaseHelper
import com.dravedex.sales.SessionUser
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements ImageAdapter.SelectionListener, so a long press on a grid cell arrives in
 * onItemLongPressed with the cell's position, which indexes images.
 */
class GalleryFragment : Fragment(), ImageAdapter.SelectionListener {

    /**
     * tableName, keyColumn, filePrefix and subDir are set only in configureByType; for an activity
     * name outside its four cases they stay unset, and reading one throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tableName:String
    private lateinit var keyColumn:String
    private lateinit var filePrefix:String
    private lateinit var storageDir:String
    private lateinit var compositeDisposable : CompositeDisposable
    private var ctx: Context? = null
    private lateinit var prefsHelper: AmountFormatter

    private var rootView: View? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ImageAdapter
    private lateinit var fabCamera: FloatingActionButton
    lateinit var itemDelete: MenuItem
    lateinit var itemSave: MenuItem
    lateinit var itemCheck: MenuItem
    /**
     * setupViews assigns a fresh list before handing it to ImageAdapter; every later change is
     * made in place on this list and followed by adapter.notifyDataSetChanged().
     */
    private var images:MutableList<GalleryImage> = mutableListOf()
    private lateinit var imageDir:String
    private lateinit var subDir:String
    private var selectionMode = false
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var database: SQLiteDatabase
    private var recordId:String? = null
    private var activityName:String? = null
    /**
     * Set true by a capture and false by a discard; closeOrDiscard asks for confirmation only
     * while it is true and unsaved images remain.
     */
    private var imageAdded = false
    /**
     * Absolute path of the photo the camera was asked to write; onActivityResult builds the new
     * GalleryImage from it.
     */
    private var pendingPhotoPath: String= ""

    override fun onDestroy() {
        super.onDestroy()
        // Pending background compressions are disposed only when the host activity is finishing or
        // the fragment is being removed.
        if(requireActivity().isFinishing || isRemoving){
            if (!compositeDisposable.isDisposed) {
                compositeDisposable.dispose()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With retainInstance the same fragment object is reused, so the view, adapter and loaded
        // list are built once and later calls return the cached view.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_gallery_new, container, false)
            compositeDisposable = CompositeDisposable()
            // Must run before setupViews, because loadImages reads tableName and keyColumn.
            configureByType()
            setupViews(rootView!!)
        }
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onItemLongPressed(position: Int) {
        showSetDefaultDialog(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any RESULT_OK is taken as a finished capture: the file is compressed in the background
        // and added with an empty title and saved=false, so countUnchecked rises and the menu
        // items appear.
        if(resultCode==Activity.RESULT_OK){
            val file = File(pendingPhotoPath)
            ImageFileUtils.compressInBackground(compositeDisposable,ctx,file)
            images.add(GalleryImage(file.name,file.path,"",false,false))
            if(activityName =="customer"){
                itemSave.isVisible = true
            }
            itemCheck.isVisible = true
            imageAdded = true
            adapter.notifyDataSetChanged()
        }else if(resultCode==Activity.RESULT_CANCELED){
            Log.d(TAG,"Result Canceled")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        retainInstance = true
        ctx = context
        prefsHelper =  AmountFormatter(ctx)
        dbHelper = DatabaseHelper(ctx)
        // One database handle per fragment instance, used by loadImages and by the save and
        // default-image listeners.
        database = dbHelper.openDatabase(ctx)
        arguments?.let {
            recordId =  it.getString(ARG_ID)
            activityName = it.getString(ARG_ACTIVITY)
        }
        // Base folder for imageDir, which configureByType derives; onCreate therefore has to run
        // before onCreateView.
        this.storageDir = StorageUtil.getExternalFilesDirPath(ctx)
        // After process death the camera's result comes back to a new instance: it needs the path.
        savedInstanceState?.getString(ARG_IMG_PATH)?.let { pendingPhotoPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written on every save so the restore step in onCreate can recover the path.
        outState.putString(ARG_IMG_PATH, pendingPhotoPath)
    }

    /**
     * itemCheck and itemSave start shown only while unsaved images remain. They are shown after a capture, and
     * itemDelete only in selection mode. onActivityResult relies on these fields having been set
     * here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val menuInflater = requireActivity().menuInflater
        menuInflater.inflate(R.menu.options_gallery,menu)
        itemDelete = menu.findItem(R.id.actionbar_delete)
        itemSave = menu.findItem(R.id.actionbar_save_image)
        itemCheck = menu.findItem(R.id.actionbar_checkbox)
        itemCheck.setIcon(R.drawable.ic_check_box_checked_24dp)
        itemDelete.isVisible = false
        // countUnchecked counts images with saved=false; with two loaded rows and one new capture
        // it returns 1, so both items start visible for a customer.
        itemSave.isVisible = activityName == "customer" && countUnchecked() > 0
        itemCheck.isVisible = countUnchecked() > 0
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionbar_save_image -> {
                showSaveImageDialog(recordId)
                return true
            }
            R.id.actionbar_checkbox -> {
                // The first press enters selection mode and shows the delete item, and the next
                // press leaves it and hides the item again.
                selectionMode = !selectionMode
                if(selectionMode){
                    itemDelete.isVisible = true
                    adapter.setSelectionMode(true)
                }else{
                    itemDelete.isVisible = false
                    adapter.setSelectionMode(false)
                }
                return true
            }
            R.id.actionbar_delete -> {
                // Runs the discard flow without finishing the activity: after confirmation every
                // unsaved image is removed.
                closeOrDiscard(false)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Yes runs SaveDataListener with this id, which also finishes the activity; No only cancels
     * the dialog.
     */
    fun showSaveImageDialog(id:String?){
        AlertDialog.Builder(ctx!!)
            .setMessage(getString(R.string.confirm_save_image))
            .setPositiveButton(getString(R.string.yes), SaveDataListener(this,id))
            .setNegativeButton(getString(R.string.no),CloseDialogListener.getInstance())
            .create().show()
    }

    /**
     * Example: closeOrDiscard(true) with no captured images finishes the activity at once, while
     * closeOrDiscard(false) in that case does nothing.
     */
    fun closeOrDiscard(closeActivity:Boolean){
        if(imageAdded && countUnchecked()>0){
            AlertDialog.Builder(ctx!!)
                .setMessage(getString(R.string.discard_unsave_image))
                .setPositiveButton(getString(R.string.yes),DeleteImagesListener(this,closeActivity))
                .setNegativeButton(getString(R.string.no),DismissDialogListener.getInstance())
                .create().show()
        }else{
            if(closeActivity){
                requireActivity().finish()
            }
        }
    }

    private fun showSetDefaultDialog(position:Int){
        AlertDialog.Builder(ctx!!)
            .setMessage(getString(R.string.confirm_default_image))
            .setPositiveButton(getString(R.string.yes),SetDefaultImageListener(this,position))
            .setNegativeButton(getString(R.string.no),ConfirmDismissListener.getInstance())
            .create().show()
    }
    private fun loadImages(){
        // Only table and column names from the fixed cases of configureByType are interpolated;
        // the record id is bound as a parameter, and a null recordId is bound as the text "null".
        val query = "SELECT imgname,imgpath,imgtitle from $tableName where $keyColumn = ?"
        val cursor = database.rawQuery(query,arrayOf(recordId.toString()))

        if (cursor.moveToFirst()){
            while(!cursor.isAfterLast){
                val name = cursor.getString(0)
                val path = cursor.getString(1)
                val title = cursor.getString(2)
                val file = File(path)
                // Rows whose file is gone are skipped but left in the table; loaded images are
                // marked saved=true, so they never count as unsaved.
                if(file.exists()){
                    images.add(GalleryImage(name,path,title,false,true))
                }
                cursor.moveToNext()
            }
        }
        if(!cursor.isClosed){ cursor.close() }
    }

    private fun countUnchecked():Int{
        var count:Int = 0
        for (img in images.indices){
            if(!images[img].saved){ count += 1 }
        }
        return count
    }
    private fun createImageFile(): File {
        // Create an image file name
        val userId = SessionUser.getInstance().routeId
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Produces names such as CI_<routeId>_<yyyyMMdd_HHmmss>.jpg; two captures in the same
        // second get the same name.
        val imageFileName: String = "${filePrefix}_${userId.toString()}_$timeStamp" + IMAGE_EXTENSION
        val storageDir: File = File(this.imageDir)

        // The call creates the folder if needed, but startCamera uses only the returned file's
        // name.
        if(!storageDir.exists()){ storageDir.mkdirs() }

        val image = File(storageDir, imageFileName)
        return image
    }

    private fun configureByType(){
        // For any other activity name the method returns early and leaves imageDir unset as well.
        when(activityName){
            "expenses" -> {
                tableName = "expenseimages"
                keyColumn = "expenseno"
                filePrefix = "EI"
                subDir = "otherexpenses"
            }
            "cheque" -> {
                tableName = "chequeimages"
                keyColumn = "chequeno"
                filePrefix =  "CHI"
                subDir = "checks"
            }
            "bank" -> {
                tableName = "bankimages"
                keyColumn = "accountno"
                filePrefix = "BI"
                // Bank images share the checks subfolder with cheque images, so filePrefix is what
                // tells their files apart.
                subDir = "checks"
            }
            "customer" -> {
                tableName = "customerimages"
                keyColumn = "custid"
                filePrefix = "CI"
                subDir = "customers"
            }
            else -> return
        }
        // imageDir is storageDir/subDir, for example <storageDir>/customers for a customer.
        val file = File(storageDir,subDir)
        imageDir = file.absolutePath
    }

    private fun setupViews(rootView:View){
        fabCamera = rootView.findViewById<FloatingActionButton>(R.id.fab_camera)!!
        fabCamera.setOnClickListener(ActionClickListener(this))
        images = mutableListOf()
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_imagegallery)!!
        // Two columns per row.
        val layoutManager = GridLayoutManager(ctx,2)
        layoutManager.setAutoMeasureEnabled(true)
        recyclerView.layoutManager =layoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(false)
        adapter = ImageAdapter(ctx,images)
        adapter.setSelectionListener(this)
        recyclerView.adapter = adapter
        // The list is filled after the adapter is created, so the following notifyDataSetChanged
        // is what shows the loaded images.
        loadImages()
        adapter.notifyDataSetChanged()
    }

    private fun startCamera(){
        val photoFile: String = createImageFile().name
        val intent = Intent(context, CameraActivity::class.java)
        // The camera receives only the folder name and the file name; the full path is rebuilt
        // below from getExternalFilesDir(null) and subDir.
        intent.putExtra(CameraActivity.folderNameKey, subDir)
        intent.putExtra(CameraActivity.imageNameKey, photoFile)
        val file: File = File(context?.getExternalFilesDir(null),subDir)
        pendingPhotoPath = File(file,photoFile).absolutePath
        startActivityForResult(intent,CameraActivity.requestCode)
    }

    class ActionClickListener(private var fragment: GalleryFragment) : View.OnClickListener {

        override fun onClick(view: View) {
            // Dispatches on the clicked view's id; the camera button is the only case.
            when(view.id){
                R.id.fab_camera->{
                    fragment.startCamera()
                }
            }
        }

    }

    class SetDefaultImageListener(private var fragment: GalleryFragment, private val position:Int)
        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Every flag is cleared before the chosen one is set, so at most one image in memory
            // is the default.
            for(i in fragment.images.indices){
                fragment.images[i].defaultImage = false
            }
            fragment.images[position].defaultImage = true
            // Only customerimages has a defaultImg column; the customer keeps one default image.
            if (fragment.tableName == "customerimages") {
                // Example: for a customer with rows A and B, choosing B sets B to 1 and A to 0;
                // choosing an unsaved image, which has no row, sets every row to 0.
                fragment.database.execSQL("UPDATE customerimages SET defaultImg = CASE WHEN imgname = ? THEN 1 ELSE 0 END WHERE custid = ?",
                    arrayOf<Any?>(fragment.images[position].imageName, fragment.recordId))
            }
            fragment.adapter.notifyDataSetChanged()
        }
    }

    class DeleteImagesListener(private var fragment: GalleryFragment,private val closeActivity: Boolean)
        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Files are deleted while the unsaved entries are still in the list, then the entries
            // themselves are removed.
            fragment.images.filter{!it.saved}.forEach{ File(it.path).delete() }
            fragment.images.removeIf{!it.saved}
            fragment.imageAdded = false
            fragment.adapter.notifyDataSetChanged()
            // After the removal no unsaved images remain, so the three items are hidden.
            if(fragment.countUnchecked()==0){
                fragment.itemDelete.isVisible = false
                fragment.itemSave.isVisible = false
                fragment.itemCheck.isVisible = false
            }
            if(closeActivity){
                fragment.requireActivity().finish()
            }
            dialog!!.cancel()
        }
    }

    /**
     * This class, DismissDialogListener and ConfirmDismissListener each only cancel the dialog,
     * and each companion hands out one shared stateless instance.
     */
    class CloseDialogListener: DialogInterface.OnClickListener{

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.cancel()
        }

        companion object{
            private var instance = CloseDialogListener()
            fun getInstance(): DialogInterface.OnClickListener {
                return instance
            }
        }
    }

    class DismissDialogListener: DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.cancel()
        }
        companion object{
            private var instance = DismissDialogListener()
            fun getInstance(): DialogInterface.OnClickListener {
                return instance
            }
        }
    }

    class ConfirmDismissListener: DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.cancel()
        }
        companion object{
            private var instance = ConfirmDismissListener()
            fun getInstance(): DialogInterface.OnClickListener {
                return instance
            }
        }
    }

    /**
     * One row is inserted per image not yet in the table, keyed by id, and then the host activity
     * is finished.
     */
    class SaveDataListener(private var fragment: GalleryFragment,
                           private val id:String?)
        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Images kept in memory are not marked saved here; the activity is finished right
            // afterwards instead.
            fragment.images.filter { !it.saved }.forEach {  gi ->
                fragment.database.insert(fragment.tableName,null,ContentValues().apply{
                    // A null id is stored as SQL NULL in the key column.
                    put(fragment.keyColumn,id)
                    put("imgname",gi.imageName)
                    put("imgpath",gi.path)
                    put("imgtitle",gi.title)
                })
            }
            dialog?.cancel()
            fragment.activity?.finish()
        }
    }

    companion object {
        /**
         * Also returned by getFragmentTag as the tag used to identify this fragment.
         */
        private val TAG = GalleryFragment::class.java.simpleName
        private const val REQUEST_CAMERA = 101
        private const val REQUEST_PERMISSION = 102

        /**
         * Argument keys read in onCreate; ARG_IMG_PATH is the saved-state key for
         * pendingPhotoPath.
         */
        private const val ARG_ID = "Id"
        private const val ARG_ACTIVITY = "Activity"
        private const val ARG_IMG_PATH = "ImgPath"

        private const val DATE_PATTERN = "yyyyMMdd'T'HHmmss"
        private const val IMAGE_EXTENSION = ".jpg"
        fun getFragmentTag():String{
            return TAG
        }

        // Accessors for the top-level listener classes of this package
        @JvmStatic fun startCameraFrom(owner: GalleryFragment) = owner.startCamera()
        /**
         * Returns the fragment's live list, so changes made through it reach the adapter's data
         * only after a notify call.
         */
        @JvmStatic fun getImages(owner: GalleryFragment) = owner.images
        @JvmStatic fun getUncheckedCount(owner: GalleryFragment) = owner.countUnchecked()
        @JvmStatic fun getAdapter(owner: GalleryFragment) = owner.adapter
        @JvmStatic fun getContext(owner: GalleryFragment) = owner.ctx
        @JvmStatic fun getDbHelper(owner: GalleryFragment) = owner.dbHelper
        @JvmStatic fun getTableName(owner: GalleryFragment) = owner.tableName
        @JvmStatic fun getKeyColumn(owner: GalleryFragment) = owner.keyColumn
        @JvmStatic fun getActivityName(owner: GalleryFragment) = owner.activityName
        @JvmStatic fun getDatabase(owner: GalleryFragment) = owner.database
        @JvmStatic fun getRecordId(owner: GalleryFragment) = owner.recordId

        fun getIdArgKey():String{
            return ARG_ID
        }

        fun getActivityArgKey():String{
            return ARG_ACTIVITY
        }

        /**
         * ActivityName must be expenses, cheque, bank or customer for configureByType to set the
         * table, column and folder fields.
         */
        fun newInstance(Id:String,ActivityName:String) =
            GalleryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ID,Id)
                    putString(ARG_ACTIVITY,ActivityName)
                }
            }
    }
}
