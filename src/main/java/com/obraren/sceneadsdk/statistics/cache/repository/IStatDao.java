/*
 * Declares the store for statistics records waiting to be uploaded. It inserts single or batched
 * Stat entries, lists and counts pending records, marks records by id as uploading or successful,
 * resets failed ones for a later try, and deletes successful ones.
 */
package com.obraren.sceneadsdk.statistics.cache.repository;

import java.util.List;

/**
 * 上报数据的缓存
 */

public interface IStatDao {

    void insertWaitUpload(Stat entity);

    /**
     * 批量插入
     */
    void insertWaitUpload(List<Stat> entities);

    void deleteSuccess();

    /**
     * 获取所有待上传的记录
     *
     * @see Stat
     */
    List<Stat> getWaitUpload();

    /**
     * 运行出错，下次再上传
     */
    void updateUnSuccess();

    void updateIsUpload(List<String> statIds);

    /**
     * 上传成功
     */
    void uploadSuccess(List<String> statIds);

    /**
     * 获取未上传的总数
     */
    int getWaitUploadCount();
}
