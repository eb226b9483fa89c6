/*
 * Keeps a local ORMLite copy of the user's product access rows, grade slots and purchased
 * products, and answers entitlement questions from those tables. Each save method clears its table
 * and re-inserts the given rows inside one batch task. The two request methods post order-search
 * calls whose replies go through the parser and listener passed to the constructor. The query
 * methods read the ProductAccessData rows written by saveAccessList, so their answers reflect the
 * last save. On a caught error, most queries fall back to false, -1, null or an empty collection.
 */
package com.quavodor.modules.product.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.product.model.data.GradeSlots;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class ProductManager extends Manager {

	/**
	 * Both request methods use this single endpoint and differ only in the data[data][type] value
	 * they send.
	 */
	private String API_PURCHASE_ORDER_SEARCH_API = CommonConstants.MN_DOMAIN_NAME + "/purchaseapi/v1/orderSearch";

	public ProductManager(){
		super();
	}
	
	public ProductManager(Dao dao) {
		super(dao);
	}
	
	public ProductManager(ApiParser parser, OnAPIResponseListener listener) {
		super(parser, listener);
	}
	
	/**
	 * The table is cleared only for a non-empty list, so an empty list leaves the earlier access
	 * rows in place.
	 */
	public void saveAccessList(final List<ProductAccessData> productAccessDataList) {
		try {
			if (productAccessDataList != null && !productAccessDataList.isEmpty()) {
				// Clearing before inserting makes the saved list replace the stored rows instead
				// of merging with them.
				TableUtils.clearTable(getHelper().getConnectionSource(), ProductAccessData.class);
			} 
			Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (ProductAccessData productAccessData : productAccessDataList) {
						try {
							getHelper().getProductAccessDao().create(productAccessData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			};
			// callBatchTasks runs the whole insert loop as a single ORMLite batch instead of
			// committing row by row.
			getHelper().getProductAccessDao().callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same clear-then-batch-insert pattern as saveAccessList; an empty list keeps the
	 * existing slots.
	 */
	public void saveGradeSlots(final List<GradeSlots> gradeSlotsList) {
		try {
			if (gradeSlotsList != null && !gradeSlotsList.isEmpty()) {
				TableUtils.clearTable(getHelper().getConnectionSource(), GradeSlots.class);
			} 
			Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (GradeSlots gradeSlots : gradeSlotsList) {
						try {
							getHelper().getGradeSlotsDao().create(gradeSlots);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			};
			getHelper().getGradeSlotsDao().callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts an order search of type paid_info for active products of the given user; the reply is
	 * delivered under reqTag.
	 */
	public void getUserAccessInfo(String reqTag, long userId) {
		String apiUrl = API_PURCHASE_ORDER_SEARCH_API;
		Map<String, String> queryStringParams = new HashMap<String, String>();
		queryStringParams.put("data[data][filters][product_active]", "1");
		queryStringParams.put("data[data][type]", "paid_info");
		// Appending an empty string turns the long id into a string value for the request map.
		queryStringParams.put("data[data][filters][user_id]", userId + "");
		postData(apiUrl, null, queryStringParams, reqTag);
	}
	
	/**
	 * Same request as getUserAccessInfo except for the type order_search_info.
	 */
	public void getPurchasedProductInfo(String reqTag, long userId) {
		String apiUrl = API_PURCHASE_ORDER_SEARCH_API;
		Map<String, String> queryStringParams = new HashMap<String, String>();
		queryStringParams.put("data[data][filters][product_active]", "1");
		queryStringParams.put("data[data][type]", "order_search_info");
		queryStringParams.put("data[data][filters][user_id]", userId + "");
		postData(apiUrl, null, queryStringParams, reqTag);
	}
	
	/**
	 * Returns null, not an empty list, when the query throws, so callers must handle both results.
	 */
	public List<PurchasedProduct> getPurchasedProductsList() {
		try {
			return getHelper().getPurchasedProductsDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike the other save methods, this one clears the table unconditionally, so an empty list
	 * leaves no purchased products stored.
	 */
	public void persistPurchasedProductInfo(final List<PurchasedProduct> productInfoList) {
		try {
			TableUtils.clearTable(getHelper().getConnectionSource(), PurchasedProduct.class);
			Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (PurchasedProduct purchasedProduct : productInfoList) {
						try {
							getHelper().getPurchasedProductsDao().create(purchasedProduct);
							// mark the cached product as bought by this user until the order's end date
							MicroProduct microProduct = new PurchaseManager().getProductByProductId(purchasedProduct.getProductId());
							// Purchases whose product is not in the local product cache are
							// stored, but no product row is updated for them.
							if (microProduct != null) {
								microProduct.setIsPurchased(1);
								microProduct.setUserId(purchasedProduct.getUserId());
								microProduct.setStartDateTimeStamp(purchasedProduct.getStartDate());
								microProduct.setEndDateTimeStamp(purchasedProduct.getEndDate());
								new PurchaseManager().updateProduct(microProduct);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			};
			getHelper().getPurchasedProductsDao().callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one access row matches both the logged-in user and the course.
	 */
	public boolean isPaidForCourse(int courseId) {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).and().eq("courseId", courseId);
			if(builder.countOf() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Inverts isPaidForAnyLiveClass: the user counts as freemium when no access row has a nonzero
	 * isLive.
	 */
	public boolean isLiveClassFreemiumUser() {
		// if not paid for Live class
		if (!new ProductManager().isPaidForAnyLiveClass()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Works in two stages. First it needs a slot for the grade that is either open-ended
	 * (startDate -1) or running now, for example start 100 and end 200 with now at 150. Only then
	 * does it look for a live access row in one of the grade's courses.
	 */
	public boolean isPaidForLiveClassForCourseOfCurrentGrade(int currentGradeId, Set<Integer> currentGradeCourseIds) {
		try {
			QueryBuilder<GradeSlots, Integer> query = getHelper().getGradeSlotsDao().queryBuilder();
			Where where = query.where();
			long _now = System.currentTimeMillis();
			where.or(where.eq("startDate", -1), where.lt("startDate", _now).and().gt("endDate", _now)).and().eq("gradeId", currentGradeId);
			if (query.countOf() > 0) {
				try {
					QueryBuilder<ProductAccessData, Integer> qb1 = getHelper().getProductAccessDao().queryBuilder();
					// Unlike isPaidForCourse, this check does not filter by userId.
					qb1.where().gt("isLive", 0).and().in("courseId", currentGradeCourseIds);
					if (qb1.countOf() > 0) {
						return true;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Uses the same active-slot check, then returns the course of the first access row in the
	 * grade's courses, whatever its isLive value. It returns -1 when there is no active slot, no
	 * matching row, or an error.
	 */
	public int getAnyOnePaidCourseIdOfCurrentGrade(int currentGradeId, Set<Integer> currentGradeCourseIds) {
		try {
			QueryBuilder<GradeSlots, Integer> query = getHelper().getGradeSlotsDao().queryBuilder();
			Where where = query.where();
			long _now = System.currentTimeMillis();
			where.or(where.eq("startDate", -1), where.lt("startDate", _now).and().gt("endDate", _now)).and().eq("gradeId", currentGradeId);
			if (query.countOf() > 0) {
				try {
					QueryBuilder<ProductAccessData, Integer> qb1 = getHelper().getProductAccessDao().queryBuilder();
					qb1.where().in("courseId", currentGradeCourseIds);
					ProductAccessData productAccessData = qb1.queryForFirst();
					if (productAccessData != null) {
						return productAccessData.getCourseId();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * not().eq matches any nonzero isLive, negatives included, while several later methods use
	 * gt("isLive", 0).
	 */
	public boolean isPaidForAnyLiveClass() {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().not().eq("isLive", 0);
			if(builder.countOf() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only when every access row is live and at least one row exists. For example, 3 live of
	 * 3 gives true, while 0 of 0 gives false.
	 */
	public boolean isOnlyLiveClassPaidUser() {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().not().eq("isLive", 0);
			long liveClassPaidCount = builder.countOf();
			if (liveClassPaidCount != 0 && liveClassPaidCount == getHelper().getProductAccessDao().countOf()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True when the live count is between 1 and total minus 1; for example, 2 live of 5 gives true
	 * and 5 of 5 gives false.
	 */
	public boolean isAlsoPaidForLiveAsWellAsOthers() {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().not().eq("isLive", 0);
			long liveClassPaidCount = builder.countOf();
			if (liveClassPaidCount != 0 && liveClassPaidCount < getHelper().getProductAccessDao().countOf()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True when the table is non-empty and every row has isLive 0; for example, 4 of 4 gives true
	 * and an empty table gives false.
	 */
	public boolean isPaidForOtherThanLiveClass() {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().eq("isLive", 0);
			long allProductsCount = getHelper().getProductAccessDao().countOf();
			if (allProductsCount > 0 && builder.countOf() == allProductsCount) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Wraps the single course in a set so it can reuse the set overload.
	 */
	public String getPurchasedLiveClassSubjectIds(int courseId) {
		Set<Integer> courseIds = new HashSet<Integer>();
		courseIds.add(courseId);
		return getPurchasedLiveClassSubjectIds(courseIds);
	}
	
	/**
	 * Joins the subject ids of the logged-in user's live rows in the given courses, for example
	 * subjects 3 and 7 giving "3,7". Order follows the query result and duplicates are kept.
	 * Returns null when nothing matches.
	 */
	public String getPurchasedLiveClassSubjectIds(Set<Integer> courseIds) {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().gt("isLive", 0).and().in("courseId", courseIds).and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
			Iterator<ProductAccessData> iterator = builder.query().iterator();
			if(iterator.hasNext()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(iterator.next().getSubjectId());
				while(iterator.hasNext()) {
					stringBuilder.append(",");
					stringBuilder.append(iterator.next().getSubjectId());
				}
				return stringBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True when the user has a row with a positive isDoubtsOnChat for this subject.
	 */
	public boolean isPaidForDoubtsOnChat(int subjectId) {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().gt("isDoubtsOnChat", 0).and().eq("subjectId", subjectId).and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
			if(builder.countOf() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Needs all four conditions on a single row: live, course, subject and logged-in user.
	 */
	public boolean isPaidForCourseLiveSubjectId(int courseId, String subjectId) {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().gt("isLive", 0).and().eq("courseId", courseId).and().eq("subjectId", subjectId).and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());
			if(builder.countOf() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	

	/**
	 * The list can repeat a course that has several live rows, and an empty list joins to "".
	 */
	public String getCommaSeparatedLiveClassPaidCourseIds() {
		return TextUtils.join(",", getLiveClassPaidCourseIds());
	}
	public String getCommaSeparatedCurrentGradeLiveClassPaidCourseIds(Set<Integer> currentGradeCourses) {
		return TextUtils.join(",", getCurrentGradeLiveClassPaidCourseIds(currentGradeCourses));
		
	}
	/**
	 * Copying into a new HashSet removes duplicates and leaves the caller's set unchanged;
	 * retainAll then intersects, so {1,2,5} with {2,5,9} gives {2,5}.
	 */
	public Set<Integer> getCurrentGradeLiveClassPaidCourseIds(Set<Integer> currentGradeCourses) {
		Set<Integer> liveClassCourseIds = new HashSet<Integer>(getLiveClassPaidCourseIds());
		liveClassCourseIds.retainAll(currentGradeCourses);
		return liveClassCourseIds;
	}
	
	/**
	 * Same intersection as above, but over every distinct paid course rather than only the live
	 * ones.
	 */
	public Set<Integer> getCurrentGradePaidCourseIds(Set<Integer> currentGradeCourses) {
		Set<Integer> paidCourseIds = new HashSet<Integer>(getPaidCourseIdsSet());
		paidCourseIds.retainAll(currentGradeCourses);
		return paidCourseIds;
	}
	
	/**
	 * Looks for the exact token "9" in the dimension list: "3,9" gives true, while "19" or " 9"
	 * give false because tokens are not trimmed.
	 */
	public boolean isEligibleForPremiumService(int courseId) {
		String batchDimensions = getDimensionAttributeForCourseId(""+courseId);
		if (TextUtils.isEmpty(batchDimensions)) {
			return false;
		}
		
		String[] batchDimensionsArr = batchDimensions.split(",");
		for (int i = 0; i < batchDimensionsArr.length; i++) {
			if (batchDimensionsArr[i].equals("9")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns comma separated batch dimension attributes for provided courseId
	 */
	public String getDimensionAttributeForCourseId(String courseId) {
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			// Picks the first row that is live, has a nonzero batchDimension and matches the
			// course; courseId is passed as a string.
			builder.where().not().eq("isLive", 0).and().not().eq("batchDimension", 0).and().eq("courseId", courseId);
			ProductAccessData productAccessData = builder.queryForFirst();
			if (productAccessData != null) {
				return productAccessData.getDimensionIds();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Never returns null. If the query throws, the list holds whatever was collected before the
	 * error.
	 */
	public List<Integer> getLiveClassPaidCourseIds() {
		List<Integer> liveClassPaidCourseIds = new ArrayList<Integer>();
		try {
			QueryBuilder<ProductAccessData,Integer> builder = getHelper().getProductAccessDao().queryBuilder();
			builder.where().not().eq("isLive", 0);
			List<ProductAccessData> products = builder.query();
			if (products == null) {
				return liveClassPaidCourseIds;
			}
			for (ProductAccessData productAccessData : products) {
				liveClassPaidCourseIds.add(productAccessData.getCourseId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return liveClassPaidCourseIds;
	}
	
	/**
	 * Reads distinct course ids as strings straight from the ProductAccess table. Returns null
	 * only when the query failed; an empty table gives "".
	 */
	public String getPaidCourseIdsCommaSeparated() {
		List<String> paidCourseIds = new ArrayList<String>();
		GenericRawResults<String[]> rawResults = null;
		try {
			rawResults = getHelper().getProductAccessDao().queryRaw("SELECT DISTINCT courseId FROM ProductAccess");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rawResults != null) {
			for (String[] resultArray : rawResults) {
				paidCourseIds.add(resultArray[0]);
			}
			return TextUtils.join(",", paidCourseIds);
		}
		return null;
	}
	
	/**
	 * Unlike getPaidCourseIdsCommaSeparated, a failed query here gives an empty set rather than
	 * null.
	 */
	public Set<Integer> getPaidCourseIdsSet() {
		Set<Integer> paidCourseIds = new HashSet<Integer>();
		GenericRawResults<String[]> rawResults = null;
		try {
			rawResults = getHelper().getProductAccessDao().queryRaw("SELECT DISTINCT courseId FROM ProductAccess");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rawResults != null) {
			for (String[] resultArray : rawResults) {
				paidCourseIds.add(AppUtils.parseInt(resultArray[0]));
			}
		}
		return paidCourseIds;
	}
	
}
