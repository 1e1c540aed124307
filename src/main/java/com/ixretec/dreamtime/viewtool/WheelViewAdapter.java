package com.ixretec.dreamtime.viewtool;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 指轮的适配器
 *
 */
public interface WheelViewAdapter {
    /**
     * 获取总的项数
     * @return item的项数
     */
    public int getItemsCount();
    
    /**
     * 获取指定的item view
     * @param index 指定列
     * @param convertView 列的内容
     * @param parent 父view控件
     * @return item的view
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 获取一个空的列表
     * @param convertView 列的内容
     * @param parent 父view控件
     * @return 空的view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册一个观察者
     * @param observer 列表的观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 销毁一个观察者
     * @param observer 列表的观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
