/*
 * Serves as the home screen of tools. onViewReady wires each tile to a handler and starts an ad
 * loader, and onResume hides or shows the ad containers and the two pay entries depending on VIP
 * state. The ruler and ranging tiles send non-VIP users to PayActivity. The camera, microphone and
 * compass tools first go through PermissionHelper with a Chinese explanation and open their
 * activity in its callback. The flash tile toggles the torch in place, with flashOn and
 * torchCamera holding its state between clicks.
 */
package com.elmemex.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ad.AdLoader
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.measure.R
import com.elmemex.ui.CompassActivity
import com.elmemex.ui.CycleRulerActivity
import com.elmemex.ui.HandleActivity
import com.elmemex.ui.HorizontalActivity
import com.elmemex.ui.SoundActivity
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import permission.PermissionHelper
import util.ActivityNav
import util.ToastUtils
import vip.VipManager

class RulerHomeFragment : BaseFragment() {
    /**
     * Torch state as last set by toggleFlash; each click inverts it and drives the device to the
     * new value.
     */
    private var flashOn = false
    /**
     * Non-null only on versions below M while the torch is on, so the next toggle turns off and
     * releases this same camera.
     */
    private var torchCamera: Camera? = null
    private var adLoader: AdLoader? = null

    /**
     * Ruler and ranging are the only tiles here gated on VIP; every other tool opens without a VIP
     * check.
     */
    private fun onRulerClick(v: View) {
        if (!VipManager.isVip(true)) {
            // 跳转支付
            startActivity(Intent(context, PayActivity::class.java))
        } else {
            ActivityNav.open(requireContext(), RulerActivity::class.java)
        }
    }

    private fun onRangingClick(v: View) {
        if (!VipManager.isVip(true)) {
            // 跳转支付
            startActivity(Intent(context, PayActivity::class.java))
        } else {
            // The request needs a Context, so a click while the fragment is detached does nothing.
            context?.let {
                PermissionHelper.request(
                    it,
                    "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                    arrayOf(Manifest.permission.CAMERA)
                ) {
                    // Runs from PermissionHelper's callback, and requireContext() needs the
                    // fragment to be attached at that moment.
                    ActivityNav.open(requireContext(), RangingActivity::class.java)
                }
            }

        }
    }

    private fun onHandleClick(v: View) {
        context?.let {
            PermissionHelper.request(
                it,
                "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                ActivityNav.open(requireContext(), HandleActivity::class.java)
            }
        }

    }

    private fun onMirrorClick(v: View) {
        context?.let {
            PermissionHelper.request(
                it,
                "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                // Unlike the other tools, MirrorActivity is started with a plain Intent rather
                // than through ActivityNav.
                startActivity(Intent(context, MirrorActivity::class.java))
            }
        }

    }

    /**
     * Backs the G2 text view. onResume hides G2 for VIP users, and it hides F2, which leads to
     * onUpgradeClick, the same way.
     */
    private fun onPayClick(v: View) {
        startActivity(Intent(context, PayActivity::class.java))
    }

    private fun onUpgradeClick(v: View) {
        // 跳转开通会员
        startActivity(Intent(context, PayActivity::class.java))
    }

    private fun onCycleRulerClick(v: View) {
        context?.let {
            PermissionHelper.request(
                it,
                "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                ActivityNav.open(requireContext(), CycleRulerActivity::class.java)
            }
        }
    }

    private fun onFlashClick(v: View) {
        toggleFlash()

    }

    private fun onSoundClick(v: View) {
        context?.let {
            PermissionHelper.request(
                it,
                "我们将向您申请麦克风权限，该功能需要调用麦克风采集当前场景的声音",
                arrayOf(Manifest.permission.RECORD_AUDIO)
            ) {
                ActivityNav.open(requireContext(), SoundActivity::class.java)
            }
        }
    }

    private fun onCompassClick(v: View) {
        context?.let {
            // Fine and coarse location are asked for together, in a single prompt.
            PermissionHelper.request(
                it,
                "我们将向您申请位置权限，该功能需要获取当前位置信息",
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                ActivityNav.open(requireContext(), CompassActivity::class.java)
            }
        }
    }

    private fun onHorizontalClick(v: View) {
        // HorizontalActivity opens directly, with no permission request and no VIP check.
        ActivityNav.open(requireContext(), HorizontalActivity::class.java)
    }

    private fun toggleFlash() {
        // A device without a flash only gets a toast, and flashOn stays unchanged.
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ToastUtils.getInstance(requireContext()).show(R.string.K)
        } else {
            // API 23+ switches the torch through CameraManager without opening a camera. Older
            // versions hold the legacy Camera while the torch is on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val mCameraManager =
                    requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val idList = mCameraManager.cameraIdList
                // This is the fallback if no camera matches. For example, ids 0 (back, flash), 1
                // (front) and 2 (back, flash) select 2, because a later match overwrites an
                // earlier one.
                var cameraId = "0"
                // 选取带闪光灯的非前置摄像头
                for (id in idList) {
                    val cameraCharacteristics =
                        mCameraManager.getCameraCharacteristics(id)
                    val facing =
                        cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        continue
                    }
                    val flashAvailable =
                        cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    // FLASH_INFO_AVAILABLE can be null, so only an explicit true counts as a
                    // match.
                    if (flashAvailable == true) {
                        cameraId = id
                    }
                }

                // flashOn is assigned only after setTorchMode returns, so a call that throws
                // leaves the stored state as it was.
                flashOn = if (!flashOn) {
                    mCameraManager.setTorchMode(cameraId, true)
                    true
                } else {
                    mCameraManager.setTorchMode(cameraId, false)
                    false
                }
            } else {
                // The torch lasts only while the camera is held and previewing, so the camera is
                // released when the torch goes off.
                val camera = torchCamera ?: Camera.open()
                // When the torch is off, torchCamera is null and Camera.open() takes a fresh
                // camera. When it is on, the held instance is reused so the same camera is stopped
                // and released.
                val mParameters = camera.parameters
                flashOn = if (!flashOn) {
                    mParameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    true
                } else {
                    mParameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    false
                }
                // camera.parameters hands out a copy, so the new flash mode takes effect only once
                // it is assigned back here, before the preview starts.
                camera.parameters = mParameters
                if (flashOn) {
                    camera.startPreview()
                    // Stored so the next toggle and onDestroy can release it.
                    torchCamera = camera
                } else {
                    camera.stopPreview()
                    camera.release()
                    torchCamera = null
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Only the legacy path holds a camera object, so that camera is the one thing released
        // here.
        torchCamera?.release()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.P

    /**
     * Listeners are bound each time the view is ready. The ad loader is built only when an
     * activity is attached, and it is given the t0 and n containers that onResume later hides for
     * VIP users.
     */
    override fun onViewReady() {
        val view = requireView()
        view.findViewById<LinearLayout>(R.id.A1).setOnClickListener { v: View? -> onRulerClick(v!!) }
        view.findViewById<ImageView>(R.id.L)
            .setOnClickListener { v: View? -> onCycleRulerClick(v!!) }
        view.findViewById<ImageView>(R.id.s0).setOnClickListener { v: View? -> onFlashClick(v!!) }
        view.findViewById<ImageView>(R.id.M).setOnClickListener { v: View? -> onSoundClick(v!!) }
        view.findViewById<ImageView>(R.id.H)
            .setOnClickListener { v: View? -> onCompassClick(v!!) }
        view.findViewById<ImageView>(R.id.v0)
            .setOnClickListener { v: View? -> onHorizontalClick(v!!) }
        view.findViewById<LinearLayout>(R.id.T).setOnClickListener { v: View? -> onRangingClick(v!!) }
        view.findViewById<ImageView>(R.id.b1)
            .setOnClickListener { v: View? -> onHandleClick(v!!) }
        view.findViewById<ImageView>(R.id.d1)
            .setOnClickListener { v: View? -> onMirrorClick(v!!) }
        view.findViewById<TextView>(R.id.G2).setOnClickListener { v: View? -> onPayClick(v!!) }
        view.findViewById<ImageView>(R.id.F2)
            .setOnClickListener { v: View? -> onUpgradeClick(v!!) }

        activity?.let {
            adLoader = AdLoader.Builder(it, "list_page")
                .setAdContainer(view.findViewById(R.id.t0))
                .setBannerContainer(view.findViewById(R.id.n))
                .build()
            adLoader?.load()
        }
    }

    /**
     * VIP state is checked on every resume, so a change made on PayActivity shows when the user
     * comes back, without recreating the view.
     */
    override fun onResume() {
        super.onResume()
        val view = requireView()
        if (VipManager.isVip(false)) {
            hideViews(
                view.findViewById(R.id.n),
                view.findViewById(R.id.t0),
                view.findViewById(R.id.G2),
                view.findViewById(R.id.F2)
            )
        } else {
            showViews(
                view.findViewById(R.id.n),
                view.findViewById(R.id.t0),
                view.findViewById(R.id.G2),
                view.findViewById(R.id.F2)
            )
        }
    }
}
