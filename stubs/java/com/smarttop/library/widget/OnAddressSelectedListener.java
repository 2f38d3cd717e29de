// Stand-in for com.smarttop.library.widget.OnAddressSelectedListener (the address selector
// library, which no registry serves): gets the chosen province, city, county and street.
package com.smarttop.library.widget;

import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;

public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county, Street street);
}
