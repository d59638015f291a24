package com.fenvilia;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvilia.skytombstone.MainActivity;

import tw.com.mycard.paymentsdk.MyCardSDK;

/**
 * MyCard 결제 구현
 */
public class MyCardInApp {

    // ────────────────────────────────────────────────────
    // 실패 코드
    // ────────────────────────────────────────────────────
    public static final int FAIL_CANCELED = 0;
    /**
     * Passed as failCode to OnMyCardPurchaseFail, so changing a value changes what the receiving
     * side sees.
     */
    public static final int FAIL_SDK      = 1;
    public static final int FAIL_RESULT   = 2;

    // ────────────────────────────────────────────────────
    // 필드
    // ────────────────────────────────────────────────────
    public String  m_authCode      = "null";
    /**
     * Together with m_authCode, holds the latest request, even one still waiting for permission.
     * m_authCode starts as the text "null", not a null reference.
     */
    public boolean SandBoxMode     = true;

    /**
     * 권한 처리 대기 중인 결제 요청 임시 저장
     * startMyCard() 호출 시 READ_PHONE_STATE 미승인이면 여기에 저장 후 권한 요청,
     * onPermissionResult()를 통해 재개
     */
    private String  m_pendingAuthCode = null;
    /**
     * Only one pending request is kept. A second startMyCard before the permission answer
     * overwrites the first. This flag is read only while m_pendingAuthCode is non-null.
     */
    private boolean m_pendingSandBox  = false;

    private static MainActivity getActivity() {
        return MainActivity.GetInstance();
    }

    /**
     * @param authCode  MyCardSDK에 전달할 승인 코드
     * @param sandBox   샌드박스 모드 여부
     *
     * GL 스레드에서 startMyCard()를 실행
     */
    private static void SendStartMyCard(final String authCode, final boolean sandBox) {
        // Runs startMyCard on the GL thread. startMyCard then moves the permission request to the
        // UI thread itself.
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                getActivity().m_myCardInApp.startMyCard(authCode, sandBox);
            }
        });
    }

    // ────────────────────────────────────────────────────
    // startMyCard: READ_PHONE_STATE 권한 선제 확보 후 결제창 호출
    // ────────────────────────────────────────────────────
    /**
     * READ_PHONE_STATE 권한이 없으면 임시 저장 후 권한 요청을 먼저 진행.
     * 권한이 이미 있으면 즉시 결제창 실행.
     */
    public void startMyCard(String authCode, boolean sandBox) {
        Dlog.d("k.c.h10", "startMyCard " + authCode + ", sandBox " + sandBox);

        // Set before the permission check, so these reflect the latest request even when payment
        // is deferred.
        this.m_authCode  = authCode;
        this.SandBoxMode = sandBox;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // 권한 미승인: 파라미터를 임시 저장 후 권한 요청
            m_pendingAuthCode = authCode;
            m_pendingSandBox  = sandBox;
            Dlog.d("k.c.h10", "startMyCard - READ_PHONE_STATE \ubbf8\uc2b9\uc778 \u2192 \uad8c\ud55c \uc694\uccad \ud6c4 \uc7ac\uac1c");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[]{ Manifest.permission.READ_PHONE_STATE },
                            MainActivity.RC_MYCARD_PERMISSION_RESULT);
                }
            });
            // Returning here keeps the payment screen closed until the permission answer.
            // onPermissionResult resumes it.
            return;
        }

        startPayActivity(authCode, sandBox);
    }

    // ────────────────────────────────────────────────────
    // onPermissionResult: 권한 응답 수신 후 대기 중인 결제 재개
    // ────────────────────────────────────────────────────
    /**
     * m_pendingAuthCode가 null이면 대기 중인 요청이 없으므로 무시.
     */
    public void onPermissionResult() {
        if (m_pendingAuthCode == null) return;
        String  authCode = m_pendingAuthCode;
        boolean sandBox  = m_pendingSandBox;
        // Cleared before starting, so a repeated call does not open the same payment twice.
        m_pendingAuthCode = null;
        Dlog.d("k.c.h10", "onPermissionResult - \uacb0\uc81c \uc7ac\uac1c");
        startPayActivity(authCode, sandBox);
    }

    // ────────────────────────────────────────────────────
    // startPayActivity: MyCardSDK를 통해 Activity 기반 결제창 실행
    // ────────────────────────────────────────────────────
    private void startPayActivity(String authCode, boolean sandBox) {
        // A new SDK object is created for every payment.
        MyCardSDK mycardSDK = new MyCardSDK(getActivity());
        mycardSDK.StartPayActivityForResult(sandBox, authCode);
    }

    /**
     * 결제 성공 콜백
     */
    public native void OnMyCardPurchaseSuccess(String userData);

    /**
     * 결제 실패/취소 콜백
     *
     * @param failCode  FAIL_CANCELED / FAIL_SDK / FAIL_RESULT
     * @param failMsg   결제 실패 메시지
     */
    public native void OnMyCardPurchaseFail(int failCode, String failMsg);
}
