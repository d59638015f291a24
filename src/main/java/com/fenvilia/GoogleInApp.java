/*
 * Connects Google Play Billing to native game code, which receives every result through the native
 * methods at the end of the class. init builds the billing client with this object as purchase
 * listener, restores saved developer order records from thirty numbered key-value slots into
 * m_devOrderIdList, and starts an asynchronous connection. saveProductId calls followed by
 * saveProductIdEnd fetch formatted prices, and purchaseItem fetches one product's details, stores
 * its devOrderId, currency and price both in memory and in storage, and then opens the purchase
 * screen. Purchase results come back through onPurchasesUpdated, which matches purchased product
 * IDs against m_devOrderIdList to recover the devOrderId. Consumption is a separate step through
 * consumeItem, and checkNoConsumeItem reports purchases that are owned but still unconsumed.
 */
package com.fenvilia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.mangot5.stk.mc.R;
import com.fenvilia.skytombstone.MainActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * init registers this object as the client's PurchasesUpdatedListener, so the outcome of each
 * launched billing flow arrives in onPurchasesUpdated rather than at the caller of purchaseItem.
 */
public class GoogleInApp implements PurchasesUpdatedListener {
	
	/**
	 * m_productIdList: For app running Google product ID List
	 * m_devOrderIdList: For app running DEV order ID List
	 */
	public List<String> m_productIdList;
	/**
	 * In-memory copy of the stored slots. It is the only place a completed purchase's devOrderId,
	 * price and currency can be looked up by product ID, and lookups always take the first entry
	 * whose productId matches.
	 */
	public List<OrderIdList> m_devOrderIdList;
	/**
	 * Written from the billing callbacks. Only checkNoConsumeItem reads it; purchaseItem and
	 * saveProductIdEnd send requests regardless of its value.
	 */
	private boolean mIsServiceConnected = false; 
	
	/**
	 * Last product passed to purchaseItem. Only the cancel paths read it, and nothing resets it.
	 */
	private String mPendingProductId;
	
	public BillingClient mBillingClient = null;	
	/**
	 * Number of storage slots, so keys run from dev_productID_0 to dev_productID_29. When every
	 * slot is in use, addDevPayloadData writes nothing and reports nothing.
	 */
	public int PURCHASE_DEVPAYLOAD_MAX = 30;

	/**
	 * Casts whatever MainActivity.getContext returns, so every Toast and the billing flow rely on
	 * that context being a MainActivity.
	 */
	public MainActivity getActivity(){
		return (MainActivity)(MainActivity.getContext());
	}

	/**
	 * Must run before any other method here, because it creates mBillingClient and both lists that
	 * the other methods use without null checks (consumeItem and destroy excepted).
	 */
	public void init() {
		// Enabling pending one-time purchases means a purchase can arrive in a state other than
		// PURCHASED. The callbacks below report such a purchase as a failure.
		PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
			    .enableOneTimeProducts()
			    .build();

		mBillingClient = BillingClient.newBuilder(getActivity())
			    .enablePendingPurchases(pendingPurchasesParams)
			    .setListener(this)
			    .build();
		
		m_productIdList = new ArrayList<String>();
		m_devOrderIdList = new ArrayList<OrderIdList>();

		// Runs after the lists are created because loading appends into m_devOrderIdList. Loading
		// does not wait for the connection, since it reads only local storage.
		loadDevPayloadData();
		// 비동기적으로 Google Play에 연결 시작
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Any code other than OK leaves the flag false, and this class makes no further
				// connection attempt.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// 클라이언트가 성공적으로 연결되었음
					mIsServiceConnected = true;
					Dlog.d("k.c.h9", "onBillingSetupFinished Success");
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				mIsServiceConnected = false;
				Dlog.d("k.c.h9", "onBillingServiceDisconnected");
			}
		});
	}

	/**
	 * Empties all thirty storage slots, where an empty product ID marks a slot as free.
	 * m_devOrderIdList in memory is left as it is.
	 */
	public void clearDevPayloadData(){
		Dlog.d("k.c.h9", "clearDevPayloadData ");
		for( int i = 0; i < PURCHASE_DEVPAYLOAD_MAX; ++i  ){
			Cocos2dxHelper.setStringForKey("dev_productID_" + i, "");
			Cocos2dxHelper.setStringForKey("dev_devOrderId_" + i, "");
			Cocos2dxHelper.setStringForKey("dev_currency_" + i, "");
			Cocos2dxHelper.setDoubleForKey("dev_price_" + i, 0.);
		}
	}

	/**
	 * Load from local storage
	 */

	public void loadDevPayloadData(){
		// Appends one entry for each slot with a non-empty product ID and does not clear the list
		// first, so calling this twice duplicates entries. The price is stored as a double and
		// narrowed to float here.
		for( int i = 0; i < PURCHASE_DEVPAYLOAD_MAX; ++i  ){
			if( !Cocos2dxHelper.getStringForKey("dev_productID_" + i,"").isEmpty() ){
				OrderIdList ol = new OrderIdList();
				ol.productId = Cocos2dxHelper.getStringForKey("dev_productID_" + i,"");
				ol.devOrderId = Cocos2dxHelper.getStringForKey("dev_devOrderId_" + i,"");
				ol.currency = Cocos2dxHelper.getStringForKey("dev_currency_" + i,"");
				ol.price = (float)Cocos2dxHelper.getDoubleForKey("dev_price_" + i,0.);
				m_devOrderIdList.add(ol);
				Dlog.d("k.c.h9", "loadDevPayloadData " + ol.productId);
				
			}
		}
	}

	/**
	 * Works in two passes. The first overwrites the slot that already holds this product ID, and
	 * only if there is none does the second claim the first free slot. While all writes go through
	 * this method, each product ID therefore occupies at most one slot.
	 */
	public void addDevPayloadData(OrderIdList ol){
		for( int i = 0; i < PURCHASE_DEVPAYLOAD_MAX; ++i  ){
			String localProductID = Cocos2dxHelper.getStringForKey("dev_productID_" + i,"");
			if( localProductID.equals(ol.productId) && !localProductID.isEmpty() ){
				Cocos2dxHelper.setStringForKey("dev_productID_" + i, ol.productId );
				Cocos2dxHelper.setStringForKey("dev_devOrderId_" + i, ol.devOrderId );
				Cocos2dxHelper.setStringForKey("dev_currency_" + i, ol.currency );
				Cocos2dxHelper.setDoubleForKey("dev_price_" + i, ol.price);
				Dlog.d("k.c.h9", "addDevPayloadData1 " + ol.productId);
				return;
			}
		}
		
		// An empty ol.productId skips the first pass and lands here, but the slot it writes still
		// reads as free afterwards.
		for( int i = 0; i < PURCHASE_DEVPAYLOAD_MAX; ++i  ){
			if( Cocos2dxHelper.getStringForKey("dev_productID_" + i,"").isEmpty() ){
				Cocos2dxHelper.setStringForKey("dev_productID_" + i, ol.productId );
				Cocos2dxHelper.setStringForKey("dev_devOrderId_" + i, ol.devOrderId );
				Cocos2dxHelper.setStringForKey("dev_currency_" + i, ol.currency );
				Cocos2dxHelper.setDoubleForKey("dev_price_" + i, ol.price);
				Dlog.d("k.c.h9", "addDevPayloadData2 " + ol.productId);
				return;
			}
		}
	}

	/**
	 * Clears only the first slot matching productId, and only in storage. The caller must drop the
	 * in-memory entry itself, as purchaseItem does.
	 */
	public void removeDevPayloadData(String productId){
		for( int i = 0; i < PURCHASE_DEVPAYLOAD_MAX; ++i  ){
			String localProductID = Cocos2dxHelper.getStringForKey("dev_productID_" + i,"");
			if( localProductID.equals(productId) && !localProductID.isEmpty()){
				Cocos2dxHelper.setStringForKey("dev_productID_" + i, "");
				Cocos2dxHelper.setStringForKey("dev_devOrderId_" + i, "");
				Cocos2dxHelper.setStringForKey("dev_currency_" + i, "");
				Cocos2dxHelper.setDoubleForKey("dev_price_" + i, 0.);
				Dlog.d("k.c.h9", "removeDevPayloadData " + productId);
				return;
			}
		}
	}

	/**
	 * A call made before onBillingSetupFinished reports OK returns without querying and without
	 * any native callback.
	 */
	public void checkNoConsumeItem()
	{
		if (!mIsServiceConnected){
			return;
		}
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
				
		mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener(){
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
			{
				// When the result or list is null, neither OnNoConsumeItem nor
				// OnNoConsumeItemClear fires.
				if( billingResult == null || list == null ) return ; //"E"Error 발생

				// An empty list means no unconsumed in-app purchase is owned, so every stored
				// developer order record is wiped before the native side is told.
				if( list.size() == 0 ){
					clearDevPayloadData();
					OnNoConsumeItemClear(); //"I"미처리 아이템 없음.
				} 
				else {				
					// Purchases in any state other than PURCHASED are skipped without a callback.
					// A purchase holding several products yields one OnNoConsumeItem per product,
					// each with the same orderId and token.
					for(Purchase purchase : list){
						purchase.getAccountIdentifiers();
						if(purchase != null){
							int purchaseState = purchase.getPurchaseState();
							if (purchaseState == Purchase.PurchaseState.PURCHASED){
								List<String> products = purchase.getProducts();

								if ((products != null) && !products.isEmpty()) {
									for (String productId : products) {
										OnNoConsumeItem(purchase.getOrderId(), productId, purchase.getPurchaseToken()); //orderId, productId, purchaseToken
									}
								}
								else {
									Dlog.d("k.c.h9", "Warning: purchase.getProducts() is empty or null");
								}
								
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Finds the product's details, saves devOrderId and the offer's price for it, then launches
	 * the purchase. When there is no connection, the details query fails and the failure path
	 * below runs.
	 */
	public void purchaseItem(final String productId, String devOrderId){
		Dlog.d("k.c.h9", "purchaseItem " + productId );

		TrackingSDK.logTryPurchase(productId);
		mPendingProductId = productId;

		// Drops any earlier record for this product from both storage and memory. The break is
		// required because continuing an enhanced-for loop after removing from the list would
		// throw ConcurrentModificationException.
		for( OrderIdList orderIdMap : m_devOrderIdList ){
			if( orderIdMap.productId.equals(productId) ){
				removeDevPayloadData(orderIdMap.productId);
				m_devOrderIdList.remove(orderIdMap);
				break;
			}
		}
		
		ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
				QueryProductDetailsParams.Product.newBuilder()
						.setProductId(productId)
						.setProductType(BillingClient.ProductType.INAPP)
						.build());
				
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener(){
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult)
			{
				List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

				if(productDetailsList == null){
					Dlog.d("k.c.h9", "onSkuDetailsResponse : null");
				} else {
					Dlog.d("k.c.h9", "onSkuDetailsResponse size: " + productDetailsList.size());
				}

				// A non-OK code or a null list shows the code and debug message in a Toast and
				// reports OnPurchaseFail once.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null)
				{
					MainActivity act = getActivity();
					Toast.makeText(act, act.getString( R.string.TEXT_PURCHASE_SEND_FAIL ) +" code:"+ billingResult.getResponseCode() +" "+ billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
					OnPurchaseFail();

					return;
				}
				else
				{
					Dlog.d("k.c.h9", "onSkuDetailsResponse size:" + productDetailsList.size());
					// With an empty list the loop below does nothing, so this OnPurchaseFail is
					// the only callback.
					if( productDetailsList.size() == 0 ) OnPurchaseFail();	
				}

				// Only the detail whose ID equals the requested productId is used. If none
				// matches, no billing flow starts and no callback fires.
				for(ProductDetails productDetails : productDetailsList)
				{
					if(productDetails.getProductId().equals(productId))
					{
						Dlog.d("k.c.h9", "find sku : " + productDetails.getProductId());
						Boolean addedItem = false;
						// The earlier record was removed before the query, so this usually adds a
						// new entry. It updates an entry only if one for the same product was
						// added while the query was in flight.
						for( OrderIdList orderIdMap : m_devOrderIdList ){
							if( orderIdMap.productId.equals(productId) ){
								orderIdMap.productId = productId;
								orderIdMap.devOrderId = devOrderId;
								orderIdMap.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
								// Price comes from micros divided by one million as a float, so
								// 990,000 micros becomes 0.99.
								orderIdMap.price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000f;
								addedItem = true;

								// Saving to storage lets onPurchasesUpdated or checkNoConsumeItem
								// still link the purchase to its devOrderId after a restart.
								addDevPayloadData(orderIdMap);
								break;
							}
						}

						if( addedItem == false ){
							OrderIdList newOrderIdMap = new OrderIdList();
							newOrderIdMap.productId = productId;
							newOrderIdMap.devOrderId = devOrderId;
							newOrderIdMap.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
							newOrderIdMap.price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000f;
							m_devOrderIdList.add(newOrderIdMap);

							addDevPayloadData(newOrderIdMap);
						}

						doBillingFlow(productDetails, devOrderId);
						return;
					}
				}
			}
		});
	}


	/**
	 * Starts the Play purchase screen for one product. Only ITEM_ALREADY_OWNED is acted on here;
	 * for a successful launch the result arrives later in onPurchasesUpdated.
	 */
	public void doBillingFlow(ProductDetails productDetails, String validateDevOrderId)	{
		ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsMap = ImmutableList.of(
				BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(productDetails)
						.build());
				
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsMap)
				.build();

		// Launch the billing flow
		BillingResult billingResult = mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
		
		Dlog.d("k.c.h9", "doBillingFlow responseCode : " + billingResult.getResponseCode()); 
		
		// The product is still owned from an earlier unconsumed purchase, so owned purchases are
		// queried and each PURCHASED one is reported as a success, letting the native side deliver
		// and consume it.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build();
					
			mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener(){
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
				{
					Dlog.d("k.c.h9", "onPurchasesUpdated code : " + billingResult.getResponseCode());
					// These failure branches match the ones in onPurchasesUpdated: a cancel gets a
					// short Toast and tracking, and any other code gets an error Toast. Both then
					// report OnPurchaseFail.
					if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
					{
						if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
							MainActivity act = getActivity();
							Toast.makeText(act, act.getString( R.string.TEXT_PURCHASE_CANCEL ), Toast.LENGTH_SHORT).show();

							if (mPendingProductId != null) {
								TrackingSDK.logPurchaseCancel(mPendingProductId);
							}
							//전송 오류 관련 함수 호출
							OnPurchaseFail();
						}else {
							MainActivity act = getActivity();
							Toast.makeText(act, act.getString(R.string.TEXT_PURCHASE_FAIL) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
							Dlog.d("k.c.h9", "failed OrderId ");
							OnPurchaseFail();
						}
						return;
					}
					else
					{
						Dlog.d("k.c.h9", "onPurchasesUpdated purchases size : " + purchases.size());
						
						for (Purchase purchase : purchases)
						{
							Dlog.d("k.c.h9", "purchase state " + purchase.getPurchaseState());
							int purchaseState = purchase.getPurchaseState(); 
							
							if (purchaseState == Purchase.PurchaseState.PURCHASED)
							{
								// A purchase whose products match no stored record produces no
								// callback, because without that record there is no devOrderId to
								// send.
								for( OrderIdList orderIdMap : m_devOrderIdList )
								{
									if(purchase.getProducts().contains(orderIdMap.productId))
									{
										Dlog.d("k.c.h9", "purchase state2 " + orderIdMap.productId +  orderIdMap.devOrderId + orderIdMap.price + orderIdMap.currency);
										//결제 완료
										OnPurchaseSuccess( orderIdMap.devOrderId, purchase.getOrderId(), orderIdMap.productId, purchase.getPurchaseToken() );
										break;
									}
								}
							}
							else
							{
								// Each owned purchase that is not PURCHASED fires its own
								// OnPurchaseFail, so a single query can report several failures.
								OnPurchaseFail();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Consumes the purchase's token and reports the result through the same native callbacks as
	 * consumeItem.
	 */
	private void handlePurchase(Purchase purchase, String validateDevOrderId) {
		if (purchase != null)
			Dlog.d("k.c.h9", "handlePurchase : " + purchase.getOrderId() + purchase.getDeveloperPayload());

		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();


		mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				// A null result is treated as ERROR, so the native side always receives exactly
				// one of OnConsumeSuccess or OnConsumeFail.
				int code = (billingResult != null) ? billingResult.getResponseCode() : BillingClient.BillingResponseCode.ERROR;
				Dlog.d("k.c.h9", "onConsumeResponse code=" + code + ", token=" + purchaseToken);

				if (code == BillingClient.BillingResponseCode.OK) {
					Dlog.d("k.c.h9", "Consume Success: " + purchaseToken);
					OnConsumeSuccess(purchaseToken);
				} else {
					Dlog.d("k.c.h9", "Consume Fail, code=" + code);
					OnConsumeFail();
				}
			}
		});
	}

	/**
	 * Example: an OK result with one PURCHASED purchase of product P, where m_devOrderIdList holds
	 * P with devOrderId D, calls OnPurchaseSuccess(D, orderId, P, token). Consumption is left to
	 * consumeItem.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		Dlog.d("k.c.h9", "onPurchasesUpdated code : " + billingResult.getResponseCode());
		// An OK code with a null list goes to the error branch below and shows the failure Toast.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			Dlog.d("k.c.h9", "onPurchasesUpdated purchases size : " + purchases.size());
			for (Purchase purchase : purchases) {
				Dlog.d("k.c.h9", "purchase state " + purchase.getPurchaseState());
				int purchaseState = purchase.getPurchaseState();
				// A PENDING purchase ends up in OnPurchaseFail here, even when its product has a
				// stored record.
				if (purchaseState == Purchase.PurchaseState.PURCHASED) {
					for (OrderIdList orderIdMap : m_devOrderIdList) {
						if (purchase.getProducts().contains(orderIdMap.productId)) {
							Dlog.d("k.c.h9", "purchase state2 " + orderIdMap.productId + orderIdMap.devOrderId + orderIdMap.price + orderIdMap.currency);
							OnPurchaseSuccess( orderIdMap.devOrderId, purchase.getOrderId(), orderIdMap.productId, purchase.getPurchaseToken() );
							break;
						}
					}
				} else {
					OnPurchaseFail();
				}
			}
			return;
		}

		// Only USER_CANCELED gets the cancel message and tracking. Every other non-success code
		// shows its numeric code and debug message.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			MainActivity act = getActivity();
			Toast.makeText(act, act.getString(R.string.TEXT_PURCHASE_CANCEL), Toast.LENGTH_SHORT).show();

			if (mPendingProductId != null) {
				TrackingSDK.logPurchaseCancel(mPendingProductId);
			}

			//전송 오류 관련 함수 호출
			OnPurchaseFail();
		} else {
			MainActivity act = getActivity();
			Toast.makeText(act, act.getString(R.string.TEXT_PURCHASE_FAIL) + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
			Dlog.d("k.c.h9", "failed OrderId ");
			OnPurchaseFail();
		}
	}


	
	/**
	 * Rejects a missing client or an empty token at once with OnConsumeFail. Stored developer
	 * order records are not touched here; they are replaced by the next purchaseItem for that
	 * product or wiped by clearDevPayloadData.
	 */
	public void consumeItem(String purchaseToken, String devOrderId){
		// Google Play에 소모 요청 후 결과 전달
		Dlog.d("k.c.h9", "consumeItem");
		if (mBillingClient == null || purchaseToken == null || purchaseToken.isEmpty()) {
			OnConsumeFail();
			return;
		}

		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build();

		mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
				// The token passed to OnConsumeSuccess is the one Play returns, so the native side
				// can match it to the purchase it asked to consume.
				int code = (billingResult != null) ? billingResult.getResponseCode() : BillingClient.BillingResponseCode.ERROR;
				Dlog.d("k.c.h9", "onConsumeResponse code=" + code + ", token=" + consumedToken);

				if (code == BillingClient.BillingResponseCode.OK) {
					Dlog.d("k.c.h9", "Consume Success: " + consumedToken);
					OnConsumeSuccess(consumedToken);
				} else {
					Dlog.d("k.c.h9", "Consume Fail, code=" + code);
					OnConsumeFail();
				}
			}
		});
	}
 	

	/**
	 * The client is released and set to null only when it reports ready. Once it is null,
	 * consumeItem answers with OnConsumeFail, and init must run again before any purchase.
	 */
	public void destroy() {
		Log.d("k.c.h9", "Destroying the manager.");

		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}
	
	
    /**
     * Only buffers the ID; duplicates are kept. Nothing is sent until saveProductIdEnd runs.
     */
    public void saveProductId(String productId)
    {
    	m_productIdList.add(productId);
    }
    /**
     * Sends one batched details query for every buffered ID. With an empty buffer it returns
     * without a query or any native callback.
     */
    public void saveProductIdEnd()
    {
		List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
		
		for ( String productId : m_productIdList )
		{
			productList.add(
					QueryProductDetailsParams.Product.newBuilder()
					.setProductId(productId)
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
		}
		
		ImmutableList<QueryProductDetailsParams.Product> immutableProducts = ImmutableList.copyOf(productList);

		if( productList.isEmpty() ) return;
		
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(immutableProducts)
				.build();

		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener(){
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult)
			{
				// Each returned product produces one OnGoogleInAppData call with a string that
				// puts the currency code before the formatted amount. Requested IDs that Play does
				// not return get no call.
				List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null)
				{
					for (ProductDetails productDetails : productDetailsList)
			        {
						//정상실행
						String formattedPrice = NumberFormat.getInstance().format((productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000d));
						// The string is the currency code, a space and the locale-formatted
						// amount, fraction kept. For example, 1,200,000,000 micros in KRW gives
						// "KRW 1,200" and 2,490,000 micros in EUR gives "EUR 2.49" in an English locale.
						String price = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + " " + formattedPrice;
						//product_id, 양식화된 가격 반환
						OnGoogleInAppData(productDetails.getProductId(), price);
			        }
 					
					//리스트 정리
					m_productIdList.clear();
				}
				else
				{
					// On failure no price is reported. The buffer is still cleared, which also
					// drops IDs saved while the query was in flight.
					Log.d("k.c.h9", "skuList " + billingResult.getResponseCode() + " , " + billingResult.getDebugMessage());
					m_productIdList.clear();
				}
			}
		});
    }
    
 
	
	/**
	 * 
	 * Android -> C++
	 * 
	 */
    //GooglePlay paid result receive
	public native void OnPurchaseSuccess( String devOrderId, String orderId, String productId, String purchaseToken);
	/**
	 * Carries no reason code. It fires for cancels, query errors, empty detail lists and purchases
	 * not in the PURCHASED state.
	 */
	public native void OnPurchaseFail();
	
	//Consume process
	public native void OnConsumeSuccess(String purchaseToken);
	/**
	 * Also fires when consumeItem is called with no client or an empty token.
	 */
	public native void OnConsumeFail();
	
	//No-delivery mode handling
	public native void OnNoConsumeItem(String orderId, String productId, String purchaseToken);
	/**
	 * Fires only when the owned-purchase query returns an empty list, after the stored records
	 * have been cleared.
	 */
	public native void OnNoConsumeItemClear();
	
	//Price data from product query
	public native void OnGoogleInAppData(String productId, String strPrice);
}
